/*
 * Activity that shows one host group through an embedded fragment and acts as that fragment's list
 * listener. The group URI comes from the intent, or from saved state after recreation. loadGroup
 * sets the title and hands the URI to the fragment. An intent action can also trigger a wake, ping
 * or shortcut request on the group once the URI is loaded.
 */
package com.evratix.wol.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.main.DrawerActivity;

import com.evratix.wol.R;
import com.evratix.wol.fragments.GroupFragment;
import com.evratix.wol.fragments.HostsListFragment;
import com.evratix.wol.providers.HostsProvider;

public class Group
        extends DrawerActivity
        implements HostsListFragment.HostsListener {
    public Uri groupUri = null;
    public GroupFragment groupFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group);

        FragmentManager fragmentManager = getSupportFragmentManager();
        groupFragment = (GroupFragment)fragmentManager.findFragmentById(R.id.group);
        // The listener is registered before any intent is processed, so list clicks are routed
        // here from the start.
        groupFragment.setListener(this);

        Intent intent = getIntent();
        if (savedInstanceState == null)
        {
            onNewIntent(intent);
        }
        else
        {
            // After recreation the URI saved in onSaveInstanceState is used, and the intent's
            // action is not run again.
            loadGroup((Uri)savedInstanceState.getParcelable("groupUri"));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        // The URI is loaded before the action runs, so wake, ping or shortcut acts on this group.
        loadGroup(intent.getData());

        String action = intent.getAction();
        if (action != null) {
            switch (action)
            {
                case "com.evratix.wol.Group.actions.WAKE":
                    groupFragment.wakeGroup();
                    break;
                case "com.evratix.wol.Group.actions.PING":
                    groupFragment.pingGroup();
                    break;
                case "com.evratix.wol.Group.actions.CREATE_SHORTCUT":
                    groupFragment.createShortcut();
                    break;
            }

            // Clearing the action on the stored intent means that processing the same intent again
            // only reloads the group.
            intent.setAction(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("groupUri", groupUri);
    }

    public final void loadGroup(Uri groupUri) {
        this.groupUri = groupUri;

        if (this.groupUri != null) {
            // The title uses the URI's last path segment as the group name; for example, a URI
            // ending in /Office gives Office. A null URI keeps the current title.
            String groupName = this.groupUri.getLastPathSegment();
            setTitle(getString(R.string.group_label, groupName));
        }

        groupFragment.setUri(this.groupUri);
    }

    @Override
    public boolean onItemClick(HostsListFragment fragment, long id) {
        // Appends the row id to the hosts content URI and opens the result in the Hosts activity;
        // for example, id 7 gives that URI followed by /7.
        Uri hostUri = ContentUris.withAppendedId(
                HostsProvider.HostColumns.contentUri, id);

        Intent intent = new Intent(getApplicationContext(), Hosts.class);
        intent.setData(hostUri);
        startActivityForResult(intent, 0);

        // Returning true marks the click as handled, while the other three callbacks return false.
        return true;
    }

    @Override
    public boolean onItemLongClick(HostsListFragment fragment, long id) {
        return false;
    }

    @Override
    public boolean onHeaderClick(HostsListFragment fragment, String group) {
        return false;
    }

    @Override
    public boolean onHeaderLongClick(HostsListFragment fragment, String group) {
        return false;
    }
}
