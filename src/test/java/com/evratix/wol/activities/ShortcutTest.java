/*
 * Creates shortcuts through the CreateShortcut screen, either pinned or returned to a launcher,
 * and checks that Main sends each shortcut intent to the right screen. Shortcut intents target
 * Main with an action under the MAIN prefix and carry a host or group URI. Main turns them into
 * intents for Hosts or Group with the matching action, or starts nothing when the host no longer
 * exists. Pinned shortcuts are read back from the ShortcutManager by an id built from the action
 * name and the host's id or the group's name.
 */
package com.evratix.wol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.SpinnerAdapter;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AsyncTaskProgressDialogFragment;

import com.evratix.wol.R;
import com.evratix.wol.TestHosts;
import com.evratix.wol.fragments.CreateShortcutFragment.ShortcutAction;
import com.evratix.wol.providers.HostsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 11 and 12: creating a shortcut to a host or a group, and opening a shortcut's intent in Main. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    /**
     * Prefix of the actions that shortcut intents carry when they open Main.
     */
    static final String MAIN = "com.evratix.wol.Main.actions.";

    /** Picks "create shortcut" from the activity's menu and opens the CreateShortcut it starts. */
    static CreateShortcut openCreateShortcut(Activity from, int menuItem) {
        // The menu item only starts CreateShortcut. The activity is built from that intent and
        // idled so its fragment has settled values before the test reads them.
        shadowOf(from).clickMenuItem(menuItem);
        Intent next = shadowOf(from).getNextStartedActivity();
        CreateShortcut created = Robolectric.buildActivity(CreateShortcut.class, next).setup().get();
        TestHosts.idle();
        return created;
    }

    static ShortcutInfo pinned(String id) {
        // Scans the pinned shortcuts for one id and returns null when none matches; the launcher
        // test relies on this to show nothing was pinned.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        for (ShortcutInfo shortcut : pinned)
            if (shortcut.getId().equals(id))
                return shortcut;
        return null;
    }

    @Test
    public void createsAPingShortcutToAHost() {
        Uri host = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        // Opens Hosts on the host URI with no action, then follows its shortcut menu item.
        CreateShortcut create = openCreateShortcut(TestHosts.start(Hosts.class, null, host), R.id.menu_host_create_shortcut);

        assertEquals("Shortcut to Office", create.getTitle().toString());
        assertEquals("Office", create.shortcutFragment.nameEntry.getStringValue());
        SpinnerAdapter actions = create.shortcutFragment.actionEntry.getSpinnerAdapter();
        assertEquals(3, actions.getCount());
        // The actions in spinner order: Wake, Ping, View.
        assertEquals("Wake Ping View", actions.getItem(0) + " " + actions.getItem(1) + " " + actions.getItem(2));

        // a View shortcut needs a name
        create.shortcutFragment.nameEntry.setValue("");
        // Position 2 is View. Idling lets the selection reach the fragment before Create is
        // pressed.
        create.shortcutFragment.actionEntry.spinner.setSelection(2);
        TestHosts.idle();
        shadowOf(create).clickMenuItem(R.id.menu_shortcut_create);
        assertEquals("The name is empty", create.shortcutFragment.nameEntry.valueView.getError().toString());
        assertFalse(create.isFinishing());
        create.shortcutFragment.nameEntry.setValue("Office");

        List<Object> picked = new ArrayList<>();
        // Records each new spinner value, so the test can check that position 1 arrives as a
        // ShortcutAction equal to one built from 1.
        create.shortcutFragment.actionEntry.setOnValueChangeListener((view, value) -> picked.add(value));
        create.shortcutFragment.actionEntry.spinner.setSelection(1);
        TestHosts.idle();
        assertTrue(picked.contains(new ShortcutAction(1)));
        shadowOf(create).clickMenuItem(R.id.menu_shortcut_create);

        // The id is the action name, a dash and the host URI's last segment; the short label is
        // the action name and the host name.
        ShortcutInfo shortcut = pinned("Ping-" + host.getLastPathSegment());
        assertNotNull(shortcut);
        assertEquals("Ping Office", shortcut.getShortLabel().toString());
        Intent intent = shortcut.getIntent();
        assertEquals(MAIN + "PING", intent.getAction());
        // The shortcut opens Main, not Hosts, with Main's PING action and the host URI.
        assertEquals(host, intent.getData());
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        assertTrue(create.isFinishing());
    }

    @Test
    public void createsAWakeShortcutToAGroup() {
        TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        Uri group = Uri.withAppendedPath(HostsProvider.GroupColumns.contentUri, "Work");
        CreateShortcut create = openCreateShortcut(TestHosts.start(Group.class, null, group), R.id.menu_group_create_shortcut);

        assertEquals("Work", create.shortcutFragment.nameEntry.getStringValue());
        shadowOf(create).clickMenuItem(R.id.menu_shortcut_create);

        // A group shortcut uses the group name in its id and label and keeps the default Wake
        // action.
        ShortcutInfo shortcut = pinned("Wake-Work");
        assertEquals("Wake Work", shortcut.getShortLabel().toString());
        assertEquals(MAIN + "WAKE", shortcut.getIntent().getAction());
        assertEquals(group, shortcut.getIntent().getData());
    }

    @Test
    public void givesALauncherTheShortcutItAskedFor() {
        Uri host = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        // Started with ACTION_CREATE_SHORTCUT, Main acts as a host picker for a launcher.
        Main main = TestHosts.start(Main.class, Intent.ACTION_CREATE_SHORTCUT, null);

        RecyclerView list = main.findViewById(R.id.hostsListView);
        // RecyclerView creates row views only once measured and laid out, so the list gets a
        // 480×800 layout before position 1 is looked up.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // row 0 is the group header, row 1 the host
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CreateShortcut create = Robolectric.buildActivity(CreateShortcut.class, next).setup().get();
        shadowOf(create).clickMenuItem(R.id.menu_shortcut_create);

        // In this flow nothing is pinned; CreateShortcut instead finishes with RESULT_OK and a
        // result intent.
        assertNull(pinned("Wake-" + host.getLastPathSegment()));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The two activities were built separately, so CreateShortcut's result is handed to Main
        // by hand. Main then finishes with a result carrying the shortcut name and Main's WAKE
        // intent.
        shadowOf(main).receiveResult(next, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        Intent result = shadowOf(main).getResultIntent();
        assertEquals("Wake Office", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MAIN + "WAKE", shortcut.getAction());
        assertEquals(host, shortcut.getData());
    }

    @Test
    public void opensEachKindOfShortcut() throws Exception {
        Uri host = TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "Work", "UDP", 9, false, "");
        Uri group = Uri.withAppendedPath(HostsProvider.GroupColumns.contentUri, "Work");

        // A PING shortcut makes Main start Hosts with the Host PING action. Hosts built from that
        // intent runs a ping task shown in a progress dialog tagged "ping_task".
        Intent ping = shadowOf(TestHosts.start(Main.class, MAIN + "PING", host)).getNextStartedActivity();
        assertEquals(Hosts.class.getName(), ping.getComponent().getClassName());
        assertEquals("com.evratix.wol.Host.actions.PING", ping.getAction());
        Hosts hosts = Robolectric.buildActivity(Hosts.class, ping).setup().get();
        AsyncTaskProgressDialogFragment dialog = (AsyncTaskProgressDialogFragment) hosts.getSupportFragmentManager().findFragmentByTag("ping_task");
        // Closing the dialog cancels the task, which TestHosts.await returns once it has ended.
        dialog.closeButton.performClick();
        assertTrue(TestHosts.await(hosts).isCancelled());

        // ACTION_VIEW forwards a host URI to Hosts with no action, and a group URI to Group.
        Intent view = shadowOf(TestHosts.start(Main.class, Intent.ACTION_VIEW, host)).getNextStartedActivity();
        assertEquals(Hosts.class.getName(), view.getComponent().getClassName());
        assertNull(view.getAction());
        assertEquals(host, view.getData());

        Intent viewGroup = shadowOf(TestHosts.start(Main.class, Intent.ACTION_VIEW, group)).getNextStartedActivity();
        assertEquals(Group.class.getName(), viewGroup.getComponent().getClassName());
        assertEquals(group, viewGroup.getData());

        // An action Main does not know falls back to Host WAKE.
        Intent unknown = shadowOf(TestHosts.start(Main.class, "unknown", host)).getNextStartedActivity();
        assertEquals("com.evratix.wol.Host.actions.WAKE", unknown.getAction());

        // a shortcut that outlived its host leaves Main open
        RuntimeEnvironment.getApplication().getContentResolver().delete(host, null, null);
        assertNull(shadowOf(TestHosts.start(Main.class, MAIN + "WAKE", host)).getNextStartedActivity());
    }
}
