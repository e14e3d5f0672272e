/*
 * Drives the host screens through Robolectric as a user would and checks both the visible list and
 * the hosts stored through the content provider. The screens covered are starting Main, the add
 * and edit forms, viewing, deleting, filtering and long-pressing hosts. Shared helpers do three
 * jobs: they build each next activity from the intent the previous one started, read the list back
 * as "name" or "name/IP" strings, and poll with waitFor because the list's loaders and filters
 * finish on real threads. Tests seed hosts with TestHosts.add before Main starts, so startMain can
 * wait for the expected rows. host(id) then reads a row straight from the provider to confirm what
 * saving or deleting stored.
 */
package com.evratix.wol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;
import app.main.MainApplication;

import com.evratix.widget.EditEntryView;
import com.evratix.wol.R;
import com.evratix.wol.TestHosts;
import com.evratix.wol.fragments.EditHostFragment;
import com.evratix.wol.fragments.HostFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The hosts jobs as a user goes through them from Main (jobs 1-4, 7, 9, 10). */
@RunWith(RobolectricTestRunner.class)
public class HostsJobsTest {
    /** Runs the main looper (and the loader's throttle) until done; the loaders and filters run on real threads. */
    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls at most 100 times. Each pass advances the paused main looper's clock by 100 ms so
        // posted and delayed work runs, then sleeps 10 ms so background threads can post their
        // results. That bounds the wait to about 100 × 110 ms, roughly 11 seconds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that never came true fails the test
        // instead of letting it carry on.
        assertTrue(done.getAsBoolean());
    }

    /** The list's rows: "name" for a group header, "name/IP" for a host. */
    static List<String> rows(Activity main) {
        // Reads the list's attached child views rather than its adapter, so the result is what is
        // actually laid out.
        ViewGroup list = main.findViewById(R.id.hostsListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.descriptionTextView);
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText()
                    + (description != null ? "/" + description.getText() : ""));
        }
        return texts;
    }

    static View row(Activity main, String name) {
        // On a miss, throws an AssertionError that lists the rows present, so a failed click
        // reports what the list held instead of failing later on a null view.
        View row = TestHosts.row(main, name);
        if (row == null)
            throw new AssertionError(name + " not in " + rows(main));
        return row;
    }

    static Main startMain(String... rows) throws Exception {
        // Builds Main through its full lifecycle, then waits until the list shows exactly the
        // given rows in order; with no arguments it waits for an empty list.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> rows(main).equals(Arrays.asList(rows)));
        return main;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent that from queued, asserts it targets the expected class, and
        // builds that activity from it. This is how the tests follow a user from screen to screen
        // without a real activity stack.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static EditHostFragment openAdd(Main main) {
        // Clicks Main's add item and returns the form fragment inside the EditHost it started.
        shadowOf(main).clickMenuItem(R.id.menu_add);
        return next(main, EditHost.class).hostFragment;
    }

    static void enter(EditHostFragment form, String name, String ip, String mac, String group) {
        // Fills only the four text entries; port, protocol, broadcast and SecureOn keep whatever
        // defaults the form set.
        form.nameEntry.setValue(name);
        form.ipAddressEntry.setValue(ip);
        form.macAddressEntry.setValue(mac);
        form.groupEntry.setValue(group);
    }

    static Host host(long id) {
        // Reads a host by row id straight from the hosts provider, bypassing the UI; the tests
        // expect null for an id with no row.
        return HostsDatabaseHelper.queryHost(RuntimeEnvironment.getApplication(),
                Uri.parse("content://com.evratix.wol.providers.hostsprovider/hosts/" + id));
    }

    @Test
    public void newUserAddsHostsAndTheListGroupsThem() throws Exception {
        Main main = startMain();
        // A fresh install has no hosts, so the empty text shows and the navigation drawer starts
        // open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyTextView).getVisibility());
        assertTrue(main.drawerLayout.isDrawerOpen(main.navigationView));

        EditHostFragment form = openAdd(main);
        EditHost edit = (EditHost) form.getActivity();
        // A new form takes the preference defaults: port 9, broadcast on, UDP.
        assertEquals("9", form.portEntry.getStringValue());
        assertTrue(form.broadcastEntry.getBooleanValue());
        assertEquals(Host.Protocol.UDP, form.protocolEntry.getEnumValue());
        enter(form, "Office", "192.168.1.10", "00:11:22:33:44:55", "Work");
        // Saving finishes EditHost with RESULT_OK. Main's list then refreshes on its own, so the
        // test only waits for the new rows.
        shadowOf(edit).clickMenuItem(R.id.menu_host_save);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        waitFor(() -> rows(main).equals(Arrays.asList("Work", "Office/192.168.1.10")));
        // Once a host exists, the empty text becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.emptyTextView).getVisibility());

        form = openAdd(main);
        // A second host with the same IP is accepted. Its group Home is listed ahead of Work even
        // though it was added later.
        enter(form, "NAS", "192.168.1.10", "00:11:22:33:44:66", "Home");
        shadowOf(form.getActivity()).clickMenuItem(R.id.menu_host_save);
        waitFor(() -> rows(main).equals(Arrays.asList("Home", "NAS/192.168.1.10", "Work", "Office/192.168.1.10")));
    }

    @Test
    public void formErrorsBlockSavingWhileWarningsOnlyWarn() throws Exception {
        // Seeds one host, then sets the defaults the form reads: port 40, protocol value "1" and
        // broadcast off.
        TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        MainApplication.instance.getDefaultPreferences().edit().putString("default_port", "40")
                .putString("default_protocol", "1").putBoolean("default_broadcast", false).commit();
        EditHostFragment form = openAdd(startMain("Work", "Office/192.168.1.10"));
        assertEquals("40", form.portEntry.getStringValue());
        // The stored protocol value "1" is read back as TCP.
        assertEquals(Host.Protocol.TCP, form.protocolEntry.getEnumValue());
        assertFalse(form.broadcastEntry.getBooleanValue());

        // Enters a duplicate name, a host name in place of an IP, a mixed-case MAC with a dash,
        // and a new group. Only the name and group get messages, shown as the entry's error text.
        // hasErrors stays false because these are warnings.
        enter(form, "Office", "my-pc.lan", "00:1a:2B-3c:4D:5e", "Garage");
        // A six-character SecureOn password is within the limit.
        form.secureEntry.setValue("123456");
        assertEquals("Another host has this name", form.nameEntry.valueView.getError().toString());
        assertEquals("The group Garage will be created", form.groupEntry.valueView.getError().toString());
        assertFalse(form.hasErrors());
        // An empty group is also allowed; its warning says the host goes in Default.
        form.groupEntry.setValue("");
        assertEquals("The host will go in the group Default", form.groupEntry.valueView.getError().toString());
        // A non-numeric port is an error; 65535, the top of the range, clears it again.
        form.portEntry.setValue("-");
        assertEquals("The port must be between 1 and 65535", form.portEntry.valueView.getError().toString());
        form.portEntry.setValue("65535");
        // "-pc" is rejected even though "my-pc.lan" was accepted above.
        form.ipAddressEntry.setValue("-pc");
        assertEquals("The IP address is not valid", form.ipAddressEntry.valueView.getError().toString());
        form.ipAddressEntry.setValue("192.168.1.10");
        assertFalse(form.hasErrors());

        // Sets up four real errors at once: an empty name, a three-part MAC, port 70000 and a
        // seven-character password.
        enter(form, "", "192.168.1.10", "00:11:22", "Work");
        form.portEntry.setValue("70000");
        form.secureEntry.setValue("1234567");
        // Saving with errors keeps the form open and shows a single toast that joins each error
        // message with newlines, in this order.
        shadowOf(form.getActivity()).clickMenuItem(R.id.menu_host_save);
        assertFalse(form.getActivity().isFinishing());
        assertEquals("The name is empty\nThe MAC address is not valid\nThe port must be between 1 and 65535\n"
                + "The SecureOn password can have at most 6 characters", ShadowToast.getTextOfLatestToast());
        // Each entry's inline error text appears in the toast, so the two stay in agreement.
        for (EditEntryView entry : Arrays.asList(form.nameEntry, form.macAddressEntry, form.portEntry, form.secureEntry))
            assertTrue(ShadowToast.getTextOfLatestToast().contains(entry.valueView.getError()));
        // Nothing was stored: the seeded host is row 1, and row 2 still does not exist.
        assertNull(host(2));
    }

    @Test
    public void viewsAHostAndEditsItFromTheHostMenu() throws Exception {
        // Seeds TCP, port 7, broadcast on and a SecureOn password, so every detail row shows a
        // value other than the form defaults.
        TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "TCP", 7, true, "abc");
        Main main = startMain("Work", "Office/192.168.1.10");
        row(main, "Office").performClick();
        Hosts hosts = next(main, Hosts.class);
        assertEquals("Host Office", hosts.getTitle().toString());
        List<String> texts = new ArrayList<>();
        // The collected texts alternate label and value in display order. The password is shown in
        // quotes, and status is Unknown before any ping.
        TestHosts.texts(hosts.findViewById(R.id.host), texts);
        assertEquals(Arrays.asList("Name", "Office", "IP address", "192.168.1.10", "MAC address", "00:11:22:33:44:55",
                "Group", "Work", "Status", "Unknown", "Manufacturer", "No", "Protocol", "TCP", "Port", "7",
                "Broadcast", "Yes", "SecureOn password", "\"abc\""), texts);

        shadowOf(hosts).clickMenuItem(R.id.menu_host_edit);
        EditHost edit = next(hosts, EditHost.class);
        assertEquals("Edit Office", edit.getTitle().toString());
        // A form loaded from stored values starts with no changes.
        assertFalse(edit.hostFragment.hasChanges());
        edit.hostFragment.nameEntry.setValue("Office PC");
        // Clearing the group moves the host into Default, as the later check of host(1) shows.
        edit.hostFragment.groupEntry.setValue("");
        shadowOf(edit).clickMenuItem(R.id.menu_host_save);
        assertTrue(edit.isFinishing());
        // Hosts is still running underneath; once pending work runs, its name entry shows the new
        // name.
        TestHosts.idle();
        texts.clear();
        TestHosts.texts(hosts.findViewById(R.id.nameEntry), texts);
        assertEquals(Arrays.asList("Name", "Office PC"), texts);
        // Fields left untouched keep their stored values: the port is still 7.
        assertEquals(7, host(1).port);
        assertEquals("Default", host(1).group);

        // Main's bar opens the drawer; the host screen's shows an Up arrow that goes back to Main.
        Toolbar mainBar = main.findViewById(R.id.fusion__action_bar);
        assertTrue(mainBar.getNavigationIcon() instanceof DrawerArrowDrawable);
        Toolbar bar = hosts.findViewById(R.id.fusion__action_bar);
        // The Up arrow is an ImageButton child of the toolbar. The loop clicks each such child and
        // then expects Hosts to be finishing.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                bar.getChildAt(i).performClick();
        assertTrue(hosts.isFinishing());
    }

    @Test
    public void backWithChangesAsksToSaveOrDiscard() throws Exception {
        Uri uri = TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        // Each run uses a fresh EditHost on the same stored host, pressing Discard first and Save
        // second. If Save ran first, the port would already be 7, setting 7 again would be no
        // change, and back would finish without a dialog.
        for (int button : new int[] { R.id.fusion__button_negative, R.id.fusion__button_positive }) {
            EditHost edit = Robolectric.buildActivity(EditHost.class, new Intent().setData(uri)).setup().get();
            // Changing the port from 9 to 7 makes back ask before leaving.
            edit.hostFragment.portEntry.setValue("7");
            edit.onBackPressed();
            // Idling lets the dialog fragment be added before it is looked up by its "dialog" tag.
            TestHosts.idle();
            EditHost.ExitConfirmDialog dialog = (EditHost.ExitConfirmDialog) edit.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals("The host has unsaved changes. Do you want to save them?", dialog.messageView.getText().toString());
            assertEquals("Discard", dialog.negativeButton.getText().toString());
            dialog.getView().findViewById(button).performClick();
            assertTrue(edit.isFinishing());
            // Discard leaves the stored port at 9; Save writes 7.
            assertEquals(button == R.id.fusion__button_positive ? 7 : 9, host(1).port);
        }
        EditHost invalid = Robolectric.buildActivity(EditHost.class, new Intent().setData(uri)).setup().get();
        // Port 0 is out of range, so choosing Save in the dialog shows the error toast and keeps
        // the form open instead of finishing.
        invalid.hostFragment.portEntry.setValue("0");
        invalid.onBackPressed();
        TestHosts.idle();
        invalid.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.fusion__button_positive).performClick();
        assertFalse(invalid.isFinishing());
        assertEquals("The port must be between 1 and 65535", ShadowToast.getTextOfLatestToast());
        EditHost unchanged = Robolectric.buildActivity(EditHost.class, new Intent().setData(uri)).setup().get();
        // With no change, back finishes at once and no dialog is shown.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
    }

    @Test
    public void formKeepsEachEntryWhenTheScreenTurns() {
        // Opens an empty add form by its action string, edits the text entries and the broadcast
        // switch, then recreates the activity as a screen rotation would.
        ActivityController<EditHost> edit = Robolectric.buildActivity(EditHost.class,
                new Intent("com.evratix.wol.EditHost.actions.ADD")).setup();
        enter(edit.get().hostFragment, "Office", "192.168.1.10", "00:11:22:33:44:55", "Work");
        edit.get().hostFragment.broadcastEntry.setBooleanValue(false);
        EditHostFragment form = edit.recreate().get().hostFragment;
        // Untouched entries come back with their defaults (port "9", empty password, UDP), and the
        // edited broadcast stays off.
        assertEquals(Arrays.asList("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "9", ""),
                Arrays.asList(form.nameEntry.getStringValue(), form.ipAddressEntry.getStringValue(), form.macAddressEntry.getStringValue(),
                        form.groupEntry.getStringValue(), form.portEntry.getStringValue(), form.secureEntry.getStringValue()));
        assertEquals(Host.Protocol.UDP, form.protocolEntry.getEnumValue());
        assertFalse(form.broadcastEntry.getBooleanValue());
    }

    @Test
    public void deletesAHostFromTheHostMenuAfterConfirming() throws Exception {
        TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        TestHosts.add("NAS", "192.168.1.10", "00:11:22:33:44:66", "Home", "UDP", 9, false, "");
        Main main = startMain("Home", "NAS/192.168.1.10", "Work", "Office/192.168.1.10");
        // NAS was added second, so it is row 2.
        row(main, "NAS").performClick();
        Hosts hosts = next(main, Hosts.class);
        shadowOf(hosts).clickMenuItem(R.id.menu_host_delete);
        // Idling lets the delete dialog attach before it is looked up by tag.
        TestHosts.idle();
        HostFragment.DeleteHostDialog dialog = (HostFragment.DeleteHostDialog) hosts.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("Delete NAS", shadowOf(dialog.getDialog()).getTitle().toString());
        // Confirming deletes the row, toasts the host's name and finishes Hosts. Main, still
        // running, then drops both NAS and the Home group that is now empty.
        dialog.positiveButton.performClick();
        assertEquals("NAS was deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(hosts.isFinishing());
        assertNull(host(2));
        waitFor(() -> rows(main).equals(Arrays.asList("Work", "Office/192.168.1.10")));
    }

    @Test
    public void searchKeyFiltersTheList() throws Exception {
        TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        TestHosts.add("NAS", "192.168.1.10", "00:11:22:33:44:66", "Home", "UDP", 9, false, "");
        Main main = startMain("Home", "NAS/192.168.1.10", "Work", "Office/192.168.1.10");
        View decor = main.getWindow().getDecorView();
        // Sends the search key as a down event and then an up event carrying FLAG_TRACKING, as a
        // completed press does. Main answers by starting a filter action mode whose custom view is
        // the search view.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        decor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        assertEquals(main.mainFragment.filterSearchView, main.mainFragment.filterActionMode.getCustomView());

        // Query "off" keeps only Office and its group. The filter finishes off the main thread,
        // hence waitFor, and a header above the list names the query.
        main.mainFragment.filterSearchView.setQuery("off", false);
        waitFor(() -> rows(main).equals(Arrays.asList("Work", "Office/192.168.1.10")));
        TextView header = main.findViewById(R.id.filterQuery);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Hosts matching \"off\"", header.getText().toString());
        // Clearing the query brings back all four rows and hides the header with GONE.
        main.mainFragment.filterSearchView.setQuery("", false);
        waitFor(() -> rows(main).size() == 4 && header.getVisibility() == View.GONE);
    }

    @Test
    public void longPressOffersTheHostAndGroupActions() throws Exception {
        TestHosts.add("Office", "192.168.1.10", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        Main main = startMain("Work", "Office/192.168.1.10");
        // actions and items line up by index: each menu item must start Hosts with the action
        // named at the same index, on host 1's URI.
        String[] actions = { "WAKE", "PING", "EDIT", "DELETE", "CREATE_SHORTCUT" };
        int[] items = { R.id.menu_host_wake, R.id.menu_host_ping, R.id.menu_host_edit, R.id.menu_host_delete, R.id.menu_host_create_shortcut };
        for (int i = 0; i < items.length; i++) {
            assertTrue(row(main, "Office").performLongClick());
            assertEquals("Office", main.actionMode.getTitle().toString());
            // A host row's action mode offers all five host actions.
            assertEquals(5, main.actionMode.getMenu().size());
            click(main.actionMode.getMenu(), items[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Hosts.class.getName(), intent.getComponent().getClassName());
            assertEquals("com.evratix.wol.Host.actions." + actions[i], intent.getAction());
            assertEquals("content://com.evratix.wol.providers.hostsprovider/hosts/1", intent.getDataString());
            if (i == 2 || i == 3) { // Hosts edits or asks to delete (wake, ping and shortcut are other jobs)
                // For EDIT, Hosts forwards to EditHost; for DELETE, it shows the delete dialog.
                // Both are checked after idling.
                Hosts hosts = Robolectric.buildActivity(Hosts.class, intent).setup().get();
                TestHosts.idle();
                assertTrue(i == 2 ? shadowOf(hosts).getNextStartedActivity().getComponent().getClassName().equals(EditHost.class.getName())
                        : hosts.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HostFragment.DeleteHostDialog);
            }
        }
        items = new int[] { R.id.menu_group_wake, R.id.menu_group_ping, R.id.menu_group_create_shortcut };
        for (int i = 0; i < items.length; i++) {
            assertTrue(row(main, "Work").performLongClick());
            assertEquals("Work", main.actionMode.getTitle().toString());
            // A group row offers three actions.
            assertEquals(3, main.actionMode.getMenu().size());
            click(main.actionMode.getMenu(), items[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Group.class.getName(), intent.getComponent().getClassName());
            // The group's third item is its shortcut, which sits at index 4 in actions, so index 2
            // is remapped to 4.
            assertEquals("com.evratix.wol.Group.actions." + actions[i == 2 ? 4 : i], intent.getAction());
            assertEquals("content://com.evratix.wol.providers.hostsprovider/hosts/groups/Work", intent.getDataString());
        }
        // Adds a group name containing a slash. In rows() its header text "Home/Office" looks like
        // a host row, and clicking it must start an intent whose last path segment is the whole
        // name. That shows the slash travels inside one segment rather than splitting the path.
        TestHosts.add("NAS", "192.168.1.11", "00:11:22:33:44:66", "Home/Office", "UDP", 9, false, "");
        waitFor(() -> rows(main).contains("Home/Office"));
        row(main, "Home/Office").performClick();
        assertEquals("Home/Office", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
    }

    /**
     * Runs the item's action directly, as tapping it in the action mode would; this relies on the
     * action mode's menu being a MenuBuilder.
     */
    static void click(Menu menu, int id) {
        ((MenuBuilder) menu).performItemAction(menu.findItem(id), 0);
    }
}
