/*
 * Checks the hosts content provider's rules for query, insert, update and delete through the
 * application's ContentResolver. The query helper reads the host URI with optional grouped and
 * filter parameters and flattens each row to text, so whole result lists can be compared. With
 * grouped=true the provider puts a header row before each group's hosts, and an empty group shows
 * as Default. Hosts get ids 1 upward in the order they are added.
 */
package com.evratix.wol.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.hosts.HostsDatabaseHelper;

import com.evratix.wol.TestHosts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's rules that the hosts list, the form and the host screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class HostsProviderTest {
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Each row as "_id Name Group_" (headers have a null _id and Name). */
    List<String> query(String parameters) {
        List<String> rows = new ArrayList<>();
        // The name sort is passed to the provider; with grouped=true the rows still come out group
        // by group, as the expected lists show.
        try (Cursor cursor = resolver.query(Uri.parse(HostsProvider.HostColumns.contentUri + parameters),
                null, null, null, "Name COLLATE NOCASE ASC")) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(cursor.getColumnIndex("_id")) + " "
                        + cursor.getString(cursor.getColumnIndex("Name")) + " " + cursor.getString(cursor.getColumnIndex("Group_")));
        }
        return rows;
    }

    @Test
    public void groupedAndFilteredQueriesWithTheDefaultGroup() {
        TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "work", "UDP", 9, false, "");
        TestHosts.add("NAS", "127.0.0.1", "00:11:22:33:44:66", "Home", "UDP", 9, false, "");
        // An empty group; the grouped and plain queries show it as Default.
        TestHosts.add("Laptop", "my-pc.lan", "66:11:22:33:44:55", "", "UDP", 9, false, "");
        TestHosts.add("Office 2", "127.0.0.1", "00:11:22:33:44:77", "work", "UDP", 9, false, "");

        // Groups are ordered Default, Home, work, each with its header followed by its hosts by
        // name.
        assertEquals(Arrays.asList("null null Default", "3 Laptop Default", "null null Home", "2 NAS Home",
                "null null work", "1 Office work", "4 Office 2 work"), query("?grouped=true"));
        // The filter matches case-insensitively and reaches beyond names: "off" finds the two
        // Office hosts, "my" finds Laptop by its address my-pc.lan, and "home" finds NAS by its
        // group; only groups with a match get a header.
        assertEquals(Arrays.asList("null null work", "1 Office work", "4 Office 2 work"), query("?grouped=true&filter=off"));
        assertEquals(Arrays.asList("null null Default", "3 Laptop Default"), query("?grouped=true&filter=my"));
        assertEquals(Arrays.asList("2 NAS Home"), query("?grouped=false&filter=home"));
        assertEquals(Arrays.asList("3 Laptop Default", "2 NAS Home", "1 Office work", "4 Office 2 work"), query(""));

        try (Cursor groups = resolver.query(HostsProvider.GroupColumns.contentUri, null, null, null, "Group_")) {
            // Three distinct groups, the empty one included.
            assertEquals(3, groups.getCount());
        }
        ContentValues oui = new ContentValues();
        oui.put("Oui", "00:11:22");
        oui.put("Company", "Acme");
        resolver.insert(HostsProvider.OuiColumns.contentUri, oui);
        // A stored vendor applies to every host whose MAC starts with that OUI: NAS (id 2,
        // 00:11:22:…) gets Acme, while Laptop (id 3, 66:11:22:…) gets null.
        assertEquals("Acme", HostsDatabaseHelper.queryHost(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(HostsProvider.HostColumns.contentUri, "2")).ouiCompany);
        assertEquals(null, HostsDatabaseHelper.queryHost(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(HostsProvider.HostColumns.contentUri, "3")).ouiCompany);
    }

    @Test
    public void filtersWithASelectionAnyTextAndAnyColumns() {
        TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "work", "UDP", 9, false, "");
        TestHosts.add("कार्यालय", "127.0.0.1", "00:11:22:33:44:66", "work", "UDP", 9, false, "");
        TestHosts.add("Office 2", "127.0.0.1", "00:11:22:33:44:77", "Home", "UDP", 9, false, "");

        // The caller's selection Group_=? is combined with the filter, leaving only Office, which
        // is both in work and matches "off".
        try (Cursor cursor = resolver.query(Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=false&filter=off"),
                null, "Group_=?", new String[] { "work" }, null)) {
            assertEquals(1, cursor.getCount());
        }
        // a filter whose name for the grouped view holds a hyphen
        assertEquals(Arrays.asList("null null work", "2 कार्यालय work"), query("?grouped=true&filter=" + Uri.encode("का")));
        // the same filter with fewer columns, then with all of them
        try (Cursor cursor = resolver.query(Uri.parse(HostsProvider.HostColumns.contentUri + "?grouped=true&filter=off"),
                new String[] { "_id", "Name", "Group_" }, null, null, null)) {
            // With only three columns asked for, the result still has 4 rows: the headers for Home
            // and work, plus Office 2 and Office.
            assertEquals(4, cursor.getCount());
        }
        assertEquals(Arrays.asList("null null Home", "3 Office 2 Home", "null null work", "1 Office work"), query("?grouped=true&filter=off"));
    }

    @Test
    public void groupUrisUpdateAndDeleteTheirHosts() {
        TestHosts.add("Office", "127.0.0.1", "00:11:22:33:44:55", "work", "UDP", 9, false, "");
        TestHosts.add("Office 2", "127.0.0.1", "00:11:22:33:44:77", "work", "UDP", 9, false, "");
        TestHosts.add("NAS", "127.0.0.1", "00:11:22:33:44:66", "Home", "UDP", 9, false, "");
        ContentValues renamed = new ContentValues();
        renamed.put("Group_", "Lab");
        // Updating a group URI changes every host in that group (2 in work), and deleting the Home
        // group URI removes its one host.
        assertEquals(2, resolver.update(Uri.withAppendedPath(HostsProvider.GroupColumns.contentUri, "work"), renamed, null, null));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(HostsProvider.GroupColumns.contentUri, "Home"), null, null));
        // The moved hosts keep their ids, and NAS is gone.
        assertEquals(Arrays.asList("1 Office Lab", "2 Office 2 Lab"), query(""));
    }
}
