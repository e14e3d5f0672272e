/*
 * Shows a single host, chosen by the content URI in the launching intent, and runs one host
 * operation on it when the intent carries a matching action. The URI is kept in hostUri, saved
 * across recreation and passed on to the HostFragment declared in the layout. That fragment
 * performs each operation, and the activity only picks which method to call. onCreate has to look
 * up the fragment before setHostUri or onNewIntent runs, because both call into it.
 */
package com.evratix.wol.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.main.DrawerActivity;
import app.hosts.HostsDatabaseHelper;

import com.evratix.wol.R;
import com.evratix.wol.fragments.HostFragment;

public class Hosts extends DrawerActivity {

    public Uri hostUri;
    public HostFragment hostFragment;

    public Hosts() {
        hostUri = null;
        hostFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hosts);
        // The fragment is declared in the layout, so it exists as soon as setContentView returns.
        // Its reference must be set here before the intent or saved state is applied below.
        hostFragment = (HostFragment) getSupportFragmentManager().findFragmentById(R.id.host);

        Intent intent = getIntent();
        // On a fresh start the launching intent is processed, so its action can run. On recreation
        // only the saved URI is restored and no action is repeated.
        if (savedInstanceState == null)
            onNewIntent(intent);
        else
            setHostUri((Uri) savedInstanceState.getParcelable("hostUri"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so a later getIntent() returns the newest one and not the one
        // the activity was first started with.
        setIntent(intent);

        Uri uri = intent.getData();
        setHostUri(uri);

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.evratix.wol.Host.actions.WAKE":
                    hostFragment.startWake();
                    break;
                case "com.evratix.wol.Host.actions.PING":
                    hostFragment.startPing();
                    break;
                case "com.evratix.wol.Host.actions.EDIT":
                    hostFragment.openEditHost();
                    break;
                case "com.evratix.wol.Host.actions.DELETE":
                    hostFragment.showDeleteDialog();
                    break;
                case "com.evratix.wol.Host.actions.CREATE_SHORTCUT":
                    hostFragment.openCreateShortcut();
                    break;
            }
            // Clearing the action on the stored intent keeps the same operation from being
            // triggered a second time if this intent is handled again.
            intent.setAction(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("hostUri", hostUri);
    }

    public final void setHostUri(Uri uri) {
        hostUri = uri;
        if (hostUri != null) {
            // The host is looked up again on every call so the title shows its current name. This
            // runs only for a non-null URI.
            String title = getString(R.string.host_label, HostsDatabaseHelper.queryHost(this, hostUri).name);
            setTitle(title);
        }
        // The fragment gets the URI even when it is null, and the title then stays as it was.
        hostFragment.setHostUri(hostUri);
    }
}
