package com.evratix.wol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.AsyncTaskProgressDialogFragment.TaskFragment;

import com.evratix.wol.providers.HostsProvider;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: adds hosts through the app's provider, starts activities, runs the main looper's
 * pending work, waits for a progress dialog's task to end (so that none outlives its test), and reads
 * the screen: the hosts list's rows and the texts shown.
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

    public static <T extends Activity> T start(Class<T> type, String action, Uri data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).setAction(action).setData(data);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The hosts list's row named name (a host or a group header), or null. */
    public static View row(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.hostsListView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    /** Adds the non-empty texts that view shows, in order, leaving out hidden views. */
    public static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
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
