package com.evratix.wol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AsyncTaskProgressDialogFragment.TaskFragment;

import com.evratix.wol.providers.HostsProvider;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: adds hosts through the app's provider, runs the main looper's pending work, and waits
 * for a progress dialog's task to end (so that none outlives its test).
 */
public class TestHosts {
    public static Uri add(String name, String ip, String mac, String group, String protocol, int port,
            boolean broadcast, String secure) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("IpAddress", ip);
        values.put("MacAddress", mac);
        values.put("Group_", group);
        values.put("Protocol", protocol);
        values.put("Port", port);
        values.put("Broadcast", broadcast ? 1 : 0);
        values.put("Secure", secure);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(
                HostsProvider.HostColumns.contentUri, values);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until the dialog's task ends, then lets the lists reload. */
    public static AsyncTask<?, ?, ?> await(FragmentActivity activity) throws Exception {
        idle();
        AsyncTask<?, ?, ?> task = ((TaskFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TaskFragment.class.getName())).task;
        for (long end = System.currentTimeMillis() + 20000, settle = 0; settle < 50 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            settle += task.getStatus() == AsyncTask.Status.FINISHED ? 1 : 0;
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        return task;
    }
}
