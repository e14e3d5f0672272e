/*
 * Drives the host form and the host screen under Robolectric to check two things: finding a MAC
 * address from an ARP table file, and looking up a vendor through a local OUI HTTP server. The MAC
 * test points the shared MacAddressCache instance at a temporary ARP file before the form opens,
 * so the form's suggestions and lookups read that file. The vendor test sends HTTP through the
 * stub server by setting the JVM proxy properties. tearDown undoes all of these: it drops the
 * shared cache, clears both proxy properties and stops any server.
 */
package com.evratix.wol.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;

import com.evratix.widget.EntryView;
import com.evratix.wol.R;
import com.evratix.wol.TestHosts;
import com.evratix.wol.activities.EditHost;
import com.evratix.wol.activities.Hosts;
import com.evratix.wol.providers.HostsProvider;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import oui.OuiServer;
import shared.core.wol.network.MacAddressCache;

/** Jobs 13 and 14: discovering a host's MAC address from the ARP table, and looking up its vendor. */
@RunWith(RobolectricTestRunner.class)
public class MacAndVendorTest {
    /**
     * Set only by the vendor test and left null by the MAC test, which is why tearDown checks it
     * before stopping.
     */
    HttpServer server;

    @After
    public void tearDown() {
        // Drops the shared cache, whose path and entries the MAC test changed, so they don't carry
        // into the next test.
        MacAddressCache.instance = null;
        // Without clearing both properties, later HTTP requests in the same JVM would still be
        // sent to the stopped stub server's port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null)
            server.stop(0);
    }

    /**
     * Makes background tasks run on the calling thread before the activity is created, since the
     * activity may start a task as it opens; a test then only has to idle the main looper to see
     * the results.
     */
    static <T extends Activity> T start(Class<T> type, String action, Uri data) {
        // the app's background tasks run in place, their results on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return TestHosts.start(type, action, data);
    }

    @Test
    public void discoversTheMacAddressOfAnAddressTheArpTableKnows() throws Exception {
        // an ARP table of this machine's own addresses: the probe of an unknown one sends nothing off it
        Path arp = Files.createTempFile("arp", "");
        // A header line plus one complete entry (flags 0x2), so the form's suggestion list below
        // holds exactly that one address.
        Files.write(arp, ("IP address  HW type  Flags  HW address  Mask  Device\n"
                + "127.0.0.2  0x1  0x2  00:11:22:33:44:55  *  veth0\n").getBytes());
        // The path must be set before reload, and both before the form opens, because the
        // suggestions checked next come from the cache's entries.
        MacAddressCache.getInstance().path = arp.toString();
        MacAddressCache.getInstance().reload();
        EditHostFragment form = start(EditHost.class, "com.evratix.wol.EditHost.actions.ADD", null).hostFragment;

        // The IP field's suggestions mirror the cache: one entry gives one suggestion.
        ListAdapter suggested = form.ipAddressEntry.valueView.getAdapter();
        assertEquals(1, suggested.getCount());
        assertEquals("127.0.0.2", suggested.getItem(0));

        // enter the address and leave the field
        form.ipAddressEntry.valueView.requestFocus();
        form.ipAddressEntry.setValue("127.0.0.2");
        // Moving focus from the IP field to the group field is the focus loss that starts
        // discovery for the entered address.
        form.groupEntry.valueView.requestFocus();
        TestHosts.idle();
        assertEquals("00:11:22:33:44:55", form.macAddressEntry.getStringValue());
        assertEquals("127.0.0.2 has the MAC address 00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());

        // leave the field by clearing its focus, as the keyboard's Done does
        form.macAddressEntry.setValue("");
        form.ipAddressEntry.valueView.requestFocus();
        form.ipAddressEntry.valueView.clearFocus();
        TestHosts.idle();
        assertEquals("00:11:22:33:44:55", form.macAddressEntry.getStringValue());

        form.macAddressEntry.setValue("");
        form.ipAddressEntry.setValue("127.0.0.3");
        form.discoverButton.performClick();
        TestHosts.idle();
        assertEquals("", form.macAddressEntry.getStringValue());
        assertEquals("The MAC address of 127.0.0.3 was not found", ShadowToast.getTextOfLatestToast());
        assertTrue(form.discoverButton.isEnabled());
        Files.delete(arp);
    }

    @Test
    public void looksUpTheVendorOfAHost() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting; the
        // server answers from the stub OUI file.
        server = OuiServer.start(0, Paths.get("stubs/oui/oui.txt"));
        // With the proxy pointing at the stub server, plain HTTP requests made in this JVM reach
        // it instead of the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        // Office and Printer share the OUI 00:11:22; Other's AA:BB:CC is one the stub doesn't
        // know.
        Uri office = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        Uri printer = TestHosts.add("Printer", "127.0.0.1", "00:11:22:AA:BB:CC", "Work", "UDP", 9, false, "");
        Uri other = TestHosts.add("Other", "127.0.0.1", "AA:BB:CC:00:11:22", "Work", "UDP", 9, false, "");

        View host = start(Hosts.class, null, office).findViewById(R.id.host);
        View discover = host.findViewById(R.id.ouiCompanyEntry).findViewById(R.id.discoverButton);
        // The discover button shows while the host has no known vendor and is hidden once one is
        // found.
        assertEquals(View.VISIBLE, discover.getVisibility());
        discover.performClick();
        TestHosts.idle();
        assertEquals("Example Networks Inc.", ((EntryView) host.findViewById(R.id.ouiCompanyEntry)).valueView.getText().toString());
        assertEquals(View.GONE, discover.getVisibility());
        // The vendor found is stored as a row of the OUI table, with the OUI prefix in column 0
        // and the company in column 1.
        Cursor ouis = RuntimeEnvironment.getApplication().getContentResolver().query(HostsProvider.OuiColumns.contentUri, null, null, null, null);
        assertTrue(ouis.moveToFirst());
        assertEquals("00:11:22 Example Networks Inc.", ouis.getString(0) + " " + ouis.getString(1));
        ouis.close();

        // another host with the same OUI shows the vendor too
        host = start(Hosts.class, null, printer).findViewById(R.id.host);
        // Shown as soon as the screen opens, with no click, because the stored 00:11:22 row
        // matches the first three bytes of the printer's MAC.
        assertEquals("Example Networks Inc.", ((EntryView) host.findViewById(R.id.ouiCompanyEntry)).valueView.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.discoverButton).getVisibility());

        // an OUI the service doesn't know
        host = start(Hosts.class, null, other).findViewById(R.id.host);
        discover = host.findViewById(R.id.discoverButton);
        discover.performClick();
        TestHosts.idle();
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        // On a miss the button stays visible and enabled, so the user can try again.
        assertEquals(View.VISIBLE, discover.getVisibility());
        assertTrue(discover.isEnabled());

        // the host screen closes while a lookup is under way: the lookup changes nothing and the host is no longer watched
        Uri spare = TestHosts.add("Spare", "127.0.0.1", "AA:BB:CC:00:11:33", "Work", "UDP", 9, false, "");
        // Built by hand to keep the controller, so the test can close the activity while the
        // lookup's result is still queued.
        ActivityController<Hosts> closing = Robolectric.buildActivity(Hosts.class,
                new Intent(RuntimeEnvironment.getApplication(), Hosts.class).setData(spare)).setup();
        closing.get().findViewById(R.id.discoverButton).performClick();
        // The activity is destroyed before idling, so the lookup's result reaches the main thread
        // only after the screen is gone.
        closing.pause().stop().destroy();
        TestHosts.idle();
        // Checks that no content observer is left registered on the host's URI.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(spare).isEmpty());
    }
}
