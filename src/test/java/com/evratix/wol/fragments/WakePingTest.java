/*
 * Runs wake and ping end to end under Robolectric, with real sockets on the loopback address
 * standing in for the hosts: a UDP listener, and TCP server sockets that are either open or
 * closed. Each test writes the ping timeout and the ping method to the default preferences, adds
 * hosts through TestHosts and opens an activity with a wake or ping action. It then reads the
 * outcome in four places: the progress dialog found by its fragment tag, the host screen's status
 * entry, the state drawable of the list row and WOL's cached result. TestHosts.await waits for the
 * running task to end before any result is read.
 */
package com.evratix.wol.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.AsyncTaskProgressDialogFragment;
import app.dialog.AsyncTaskProgressDialogFragment.TaskFragment;
import app.hosts.MacAddress;
import app.net.MagicPacket;

import com.evratix.widget.EntryView;
import com.evratix.wol.R;
import com.evratix.wol.TestHosts;
import com.evratix.wol.WOL;
import com.evratix.wol.activities.Group;
import com.evratix.wol.activities.Hosts;
import com.evratix.wol.activities.Main;

import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Wake and ping a host and a group as a user does, on this machine (127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class WakePingTest {
    /**
     * The address every listener binds to, so packets sent to the test hosts stay on this machine.
     */
    static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    /**
     * The timeout in seconds later shows as the progress bar's maximum in milliseconds (2 gives
     * 2000); systemPing chooses between the system ping and InetAddress.isReachable.
     */
    static void prefs(int timeoutSecs, boolean systemPing) {
        WOL.getInstance().getDefaultPreferences().edit().putInt("ping_timeout_secs", timeoutSecs)
                .putBoolean("use_system_ping", systemPing).commit();
    }

    /**
     * Idles the main looper first, so pending fragment transactions run and the dialog with that
     * tag is attached; returns null when no fragment has the tag.
     */
    static AsyncTaskProgressDialogFragment dialog(FragmentActivity activity, String tag) {
        TestHosts.idle();
        return (AsyncTaskProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the state set of the row's status icon, or null when the activity lists no row with
     * that name, as happens for a host of another group.
     */
    static int[] rowState(Activity activity, String name) {
        View row = TestHosts.row(activity, name);
        return row == null ? null : ((ImageView) row.findViewById(R.id.hostStatusImageView)).getDrawable().getState();
    }

    static String status(Activity hosts) {
        return ((EntryView) hosts.findViewById(R.id.statusEntry)).valueView.getText().toString();
    }

    @Test
    public void wakesAHostByUdp() throws Exception {
        prefs(2, true);
        // Port 40009 matches the host's UDP port below; the 10 second timeout stops receive from
        // blocking forever if no packet comes.
        try (DatagramSocket listener = new DatagramSocket(40009, LOCAL)) {
            listener.setSoTimeout(10000);
            Uri uri = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 40009, false, "abc");
            // Opening the host screen with the wake action starts the wake at once, which shows
            // the dialog tagged wake_task.
            Hosts hosts = Robolectric.buildActivity(Hosts.class,
                    new Intent("com.evratix.wol.Host.actions.WAKE", uri, RuntimeEnvironment.getApplication(), Hosts.class)).setup().get();
            AsyncTaskProgressDialogFragment dialog = dialog(hosts, "wake_task");
            assertEquals("Sending the magic packet…", dialog.messageView.getText().toString());
            assertEquals("Wake Office", shadowOf(dialog.getDialog()).getTitle().toString());
            assertEquals("Waking Office", ShadowToast.getTextOfLatestToast());

            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            listener.receive(packet);
            // The expected packet is 105 bytes: 6 bytes of 0xFF, then the MAC repeated 16 times
            // (96 bytes), then the 3-byte password.
            byte[] expected = new byte[105];
            Arrays.fill(expected, 0, 6, (byte) 0xFF);
            for (int i = 6; i < 102; i++)
                expected[i] = (byte) (0x11 * ((i - 6) % 6));
            System.arraycopy("abc".getBytes(), 0, expected, 102, 3);
            // Only the received length is compared, because the receive buffer is 200 bytes long.
            assertArrayEquals(expected, Arrays.copyOf(packet.getData(), packet.getLength()));

            TestHosts.await(hosts);
            assertEquals("Result: Awake", dialog.messageView.getText().toString());
            assertEquals("Close", dialog.closeButton.getText().toString());
            assertEquals("Awake just now", status(hosts));
            // The outcome is also cached under the host's URI, with TRUE meaning awake.
            assertEquals(Boolean.TRUE, WOL.getInstance().getCachedResult(uri, null));

            dialog.closeButton.performClick();
            // Removing the active network makes the next wake, started from the menu, end with the
            // no-connection message.
            shadowOf(hosts.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            shadowOf(hosts).clickMenuItem(R.id.menu_host_wake);
            TestHosts.await(hosts);
            assertEquals("There is no network connection", dialog(hosts, "wake_task").messageView.getText().toString());
        }
    }

    @Test
    public void pingsAHostFromAShortcutAndFromItsMenu() throws Exception {
        prefs(2, true);
        Uri uri = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        // Main, opened with the ping action, lists the host and starts the host screen with the
        // host's own ping action.
        Main main = Robolectric.buildActivity(Main.class,
                new Intent("com.evratix.wol.Main.actions.PING", uri, RuntimeEnvironment.getApplication(), Main.class)).setup().get();
        // Before any ping, the row shows the unknown state.
        assertArrayEquals(new int[] { R.attr.state_unknown }, rowState(main, "Office"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.evratix.wol.Host.actions.PING", next.getAction());
        Hosts hosts = Robolectric.buildActivity(Hosts.class, next).setup().get();
        assertEquals("Unknown", status(hosts));
        AsyncTaskProgressDialogFragment dialog = dialog(hosts, "ping_task");
        assertEquals("Pinging…", dialog.messageView.getText().toString());
        TestHosts.await(hosts);
        // The bar's maximum is the timeout in milliseconds: 2 seconds gives 2000.
        assertEquals(2000, dialog.progressBar.getMax());
        assertEquals("Result: Awake", dialog.messageView.getText().toString());
        assertEquals("Awake just now", status(hosts));
        // Main's row now shows the on state, so Main sees the result of a ping run from another
        // screen.
        assertArrayEquals(new int[] { R.attr.state_on }, rowState(main, "Office"));

        // InetAddress.isReachable in place of the system ping, from the host screen's menu
        dialog.closeButton.performClick();
        prefs(3, false);
        WOL.getInstance().updateState(uri, null);
        shadowOf(hosts).clickMenuItem(R.id.menu_host_ping);
        TestHosts.await(hosts);
        assertEquals("Result: Awake", dialog(hosts, "ping_task").messageView.getText().toString());
        // The timeout is now 3 seconds, which gives a maximum of 3000.
        assertEquals(3000, dialog(hosts, "ping_task").progressBar.getMax());
        assertEquals(Boolean.TRUE, WOL.getInstance().getCachedResult(uri, null));
    }

    @Test
    public void showsTheEndOfAPingThatEndedWhileTheScreenTurned() throws Exception {
        prefs(2, true);
        Uri uri = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        ActivityController<Hosts> screen = Robolectric.buildActivity(Hosts.class,
                new Intent("com.evratix.wol.Host.actions.PING", uri, RuntimeEnvironment.getApplication(), Hosts.class)).setup();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        // Idles so that the ping's task fragment exists before its task is looked up; task.get()
        // then blocks until the background work is done, while its end is still queued for the
        // main thread.
        dialog(screen.get(), "ping_task");
        ((TaskFragment) fragments.findFragmentByTag(TaskFragment.class.getName())).task.get();
        // the task's end reaches the main thread after the old dialog has gone and before the new one comes
        fragments.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager manager, Fragment fragment) {
                // Idling when the task fragment detaches delivers the queued end in the gap
                // between the old screen's teardown and the new screen's creation.
                if (fragment instanceof TaskFragment)
                    TestHosts.idle();
            }
        }, false);
        // recreate stands in for a screen rotation; the new dialog must still show the finished
        // result and the Close button.
        AsyncTaskProgressDialogFragment dialog = dialog(screen.recreate().get(), "ping_task");
        assertEquals("Result: Awake", dialog.messageView.getText().toString());
        assertEquals("Close", dialog.closeButton.getText().toString());
    }

    @Test
    public void wakesAGroupThenCancelsItsPing() throws Exception {
        prefs(2, true);
        // server accepts the TCP magic packets; closed is bound and then closed at once, so
        // connections to its port are refused.
        try (ServerSocket server = new ServerSocket(0, 5, LOCAL); ServerSocket closed = new ServerSocket(0, 5, LOCAL)) {
            server.setSoTimeout(10000);
            closed.close();
            // Tower and Both send to the open server, Down sends to the refused port, and
            // Elsewhere is in the Home group and must be left out of the Lab wake.
            TestHosts.add("Tower", "127.0.0.1", "00:11:22:33:44:55", "Lab", "TCP", server.getLocalPort(), false, "");
            TestHosts.add("Both", "127.0.0.1", "00:11:22:33:44:55", "Lab", "BOTH", server.getLocalPort(), false, "");
            TestHosts.add("Down", "127.0.0.1", "00:11:22:33:44:66", "Lab", "TCP", closed.getLocalPort(), false, "");
            TestHosts.add("Elsewhere", "127.0.0.1", "00:11:22:33:44:77", "Home", "UDP", 9, false, "");
            Group group = Robolectric.buildActivity(Group.class, new Intent("com.evratix.wol.Group.actions.WAKE",
                    Uri.parse("content://com.evratix.wol.providers.hostsprovider/hosts/groups/Lab"),
                    RuntimeEnvironment.getApplication(), Group.class)).setup().get();
            assertEquals("Wake Lab", shadowOf(dialog(group, "wake_task").getDialog()).getTitle().toString());
            // An empty password gives the plain 102-byte packet: 6 + 16 × 6.
            byte[] expected = MagicPacket.create(new MacAddress("00:11:22:33:44:55"), "");
            // Exactly two TCP packets are expected: one from Tower and one from the TCP half of
            // Both.
            for (int i = 0; i < 2; i++)
                try (Socket socket = server.accept()) {
                    byte[] got = new byte[102];
                    new DataInputStream(socket.getInputStream()).readFully(got);
                    assertArrayEquals(expected, got);
                }
            TestHosts.await(group);
            String result = dialog(group, "wake_task").messageView.getText().toString();
            // The group result is a header line, then one line per host of the group in no fixed
            // order, hence contains; "Result: " plus three host lines splits into 4.
            assertTrue(result, result.startsWith("Result: \n"));
            assertTrue(result, result.contains("\nTower > Awake") && result.contains("\nBoth > Awake")
                    && result.contains("\nDown > Could not wake the host: Connection refused"));
            assertEquals(4, result.split("\n").length);
            assertArrayEquals(new int[] { R.attr.state_on }, rowState(group, "Tower"));
            assertArrayEquals(new int[] { R.attr.state_off }, rowState(group, "Down"));
            // Elsewhere's group is Home, so the group screen lists no row for it.
            assertNull(rowState(group, "Elsewhere"));

            // Cancel a running ping of the group
            dialog(group, "wake_task").closeButton.performClick();
            prefs(3, true);
            shadowOf(group).clickMenuItem(R.id.menu_group_ping);
            AsyncTaskProgressDialogFragment dialog = dialog(group, "ping_task");
            assertEquals("Ping Lab", shadowOf(dialog.getDialog()).getTitle().toString());
            // While the ping runs, the dialog's button reads Cancel; clicking it cancels the task
            // and dismisses the dialog, so no fragment with the tag remains.
            assertEquals("Cancel", dialog.closeButton.getText().toString());
            dialog.closeButton.performClick();
            // await returns the task, which must report that it was cancelled.
            assertTrue(TestHosts.await(group).isCancelled());
            assertNull(dialog(group, "ping_task"));
        }
    }
}
