package com.evratix.wol;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.evratix.wol.providers.HostsProvider;

import org.robolectric.RuntimeEnvironment;

/** Test helper: adds hosts through the app's provider, and runs the main looper's pending work. */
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
}
