/*
 * Main screen of the app, hosting the list of groups and hosts, an ad view and the start-up
 * notices (drawer, changelog or donation snackbar). Taps and long presses on list items come back
 * through HostsListener and are turned into intents for the Hosts or Group activity. Each intent
 * carries an action string and a request code, and the host and group paths use the same codes: 1
 * view, 3 wake, 4 ping, 7 shortcut. When another app opens this screen with
 * ACTION_CREATE_SHORTCUT, picking an item opens CreateShortcut, and its result is handed back to
 * the caller before this activity closes. Incoming data URIs (group by name or host by id) are
 * sent straight on to the matching activity.
 */
package com.evratix.wol.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.main.MainApplication;
import app.dialog.ChangelogDialog;
import app.hosts.HostsDatabaseHelper;
import app.navigation.NavigationActivity;

import com.evratix.widget.AdView;
import com.evratix.wol.R;
import com.evratix.wol.WOL;
import com.evratix.wol.fragments.HostsListFragment;
import com.evratix.wol.fragments.MainFragment;
import com.evratix.wol.providers.HostsProvider;
import com.evratix.wol.providers.HostsProvider.GroupColumns;
import com.evratix.wol.providers.HostsProvider.HostColumns;
import com.google.android.material.snackbar.Snackbar;

/**
 * Displays the list of groups or the list of hosts.
 *
 *
 * @see MainFragment
 * @see HostsListFragment
 */
public class Main extends NavigationActivity implements
        HostsListFragment.HostsListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public MainFragment mainFragment;
    public AdView adView;
    public ActionMode actionMode;

    public Main() {
        mainFragment = null;
        adView = null;
        actionMode = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setCheckedItem(R.id.menu_main);

        FragmentManager fm = getSupportFragmentManager();
        mainFragment = (MainFragment) fm.findFragmentById(R.id.main);
        // The fragment forwards item and header clicks to this activity through the listener
        // callbacks below.
        mainFragment.setHostsListener(this);

        adView = (AdView) findViewById(R.id.adView);

        SharedPreferences prefs = MainApplication.instance.getDefaultPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The listener only reacts to later changes, so it is called once by hand to set the ad
        // view's starting state.
        onSharedPreferenceChanged(prefs, "show_ads");

        // Start-up notices and intent handling run only on a fresh start, not on recreation after
        // rotation.
        if (savedInstanceState == null) {
            MainApplication mainApp = MainApplication.instance;
            if (mainApp.isFirstRun()) {
                openNavigationDrawer();
            } else if (mainApp.getLastVersionCode() < mainApp.getCurrentVersionCode()) {
                if (mainApp.getLastVersionCode() < 25)
                    openNavigationDrawer();

                // Show the changes made since the last version that was run
                Bundle changelogArgs = new Bundle();
                // The argument keys are the decimal strings of styleable indices. ChangelogDialog
                // has to read them with the same Integer.toString form.
                changelogArgs.putInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_changelogResId),
                        R.raw.changelog);
                changelogArgs.putInt(Integer.toString(R.styleable.app_dialog_ChangelogDialog_sinceVersion),
                        mainApp.getLastVersionCode());
                ChangelogDialog changelogDialog = new ChangelogDialog();
                changelogDialog.setStyle(DialogFragment.STYLE_NO_TITLE, MainApplication.instance.getDefaultTheme());
                changelogDialog.setArguments(new Bundle());
                changelogDialog.getArguments().putAll(changelogArgs);
                changelogDialog.show(fm, "changelog");
            } else {
                // The donation snackbar is only reached on a start that is neither the first run
                // nor an upgrade.
                if (!mainApp.hasDonations()) {
                    Snackbar.make(findViewById(R.id.fusion__content), R.string.fusion__donate_legend, Snackbar.LENGTH_LONG)
                            .setAction(R.string.donate, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent donate = new Intent(Main.this, Donate.class);
                                    donate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(donate);
                                }
                            })
                            .show();
                }
            }
            // Runs after all the version comparisons above, so they use the values from before
            // this call.
            mainApp.checkVersionChange();
            // Handles any group or host URI that the launching intent carries.
            onNewIntent(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences prefs = MainApplication.instance.getDefaultPreferences();
        // Matches the registration in onCreate. Without it the preferences would keep a listener
        // pointing at a destroyed activity.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A null action makes the Group activity only show the group. The request code comes back in
     * onActivityResult.
     */
    public final void startGroupActivity(String action, Uri groupUri, int requestCode) {
        Intent groupIntent = new Intent(getApplicationContext(), Group.class);
        groupIntent.setAction(action);
        groupIntent.setData(groupUri);
        startActivityForResult(groupIntent, requestCode);
    }

    @Override
    public boolean onItemClick(HostsListFragment fragment, long id) {
        // Builds the host URI by appending the row id to the host content URI, for example id 12
        // gives ".../12".
        Uri uri = ContentUris.withAppendedId(HostColumns.contentUri, id);
        String launchAction = getIntent().getAction();
        // In shortcut-creation mode a tap picks the host for a shortcut rather than opening it.
        // Request code 7 lets onActivityResult pass the result back to the launcher.
        if (!TextUtils.isEmpty(launchAction) && launchAction.equals(Intent.ACTION_CREATE_SHORTCUT)) {
            Intent shortcutIntent = new Intent(getApplicationContext(), CreateShortcut.class);
            shortcutIntent.setData(uri);
            shortcutIntent.putExtra("com.evratix.wol.CreteShortcut.extra.FROM_LAUNCHER", true);
            startActivityForResult(shortcutIntent, 7);
        } else
            startHostActivity(null, uri, 1);

        return true;
    }

    @Override
    public boolean onItemLongClick(HostsListFragment fragment, long id) {
        // The mode is kept in the field because onHostActionSelected calls finish on it.
        // beginActionMode can return null, and this method then reports the long click as not
        // handled.
        actionMode = beginActionMode(new ActionMode.Callback() {
            @Override public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) { return false; }
            @Override public void onDestroyActionMode(ActionMode actionMode) { }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                Uri uri = ContentUris.withAppendedId(HostColumns.contentUri, id);
                // The title comes from a fresh database query for the host's name when the mode is
                // created.
                actionMode.setTitle(HostsDatabaseHelper.queryHost(Main.this, uri).name);
                getMenuInflater().inflate(R.menu.host_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                return onHostActionSelected(id, item);
            }
        });
        return actionMode != null;
    }

    /**
     * Turns a contextual-menu item into a Hosts action and request code. It can only be called
     * while actionMode is set, because finish is called on it before the switch, even for an
     * unknown item that then returns false.
     */
    public boolean onHostActionSelected(long id, MenuItem item) {
        String action;
        int requestCode;
        Uri uri = ContentUris.withAppendedId(HostColumns.contentUri, id);
        actionMode.finish();

        switch (item.getItemId()) {
            case R.id.menu_host_wake:
                action = "com.evratix.wol.Host.actions.WAKE";
                requestCode = 3;
                break;

            case R.id.menu_host_ping:
                action = "com.evratix.wol.Host.actions.PING";
                requestCode = 4;
                break;

            case R.id.menu_host_edit:
                action = "com.evratix.wol.Host.actions.EDIT";
                requestCode = 5;
                break;

            case R.id.menu_host_delete:
                action = "com.evratix.wol.Host.actions.DELETE";
                requestCode = 6;
                break;

            case R.id.menu_host_create_shortcut:
                action = "com.evratix.wol.Host.actions.CREATE_SHORTCUT";
                requestCode = 7;
                break;

            default:
                return false;
        }

        startHostActivity(action, uri, requestCode);
        return true;
    }

    /**
     * Hosts receives the action as the intent action and the URI as data, and its onNewIntent then
     * calls the matching fragment method.
     */
    public final void startHostActivity(String action, Uri uri, int requestCode) {
        Intent hostIntent = new Intent(getApplicationContext(), Hosts.class);
        hostIntent.setAction(action);
        hostIntent.setData(uri);
        startActivityForResult(hostIntent, requestCode);
    }

    @Override
    public boolean onHeaderClick(HostsListFragment fragment, String group) {
        // The group name is encoded as a single path segment, so for example "Home Lab" becomes
        // "Home%20Lab" and a slash in a name cannot split the path.
        Uri uri = Uri.withAppendedPath(GroupColumns.contentUri, Uri.encode(group));

        String launchAction = getIntent().getAction();
        if (!TextUtils.isEmpty(launchAction) && launchAction.equals(Intent.ACTION_CREATE_SHORTCUT)) {
            Intent shortcutIntent = new Intent(getApplicationContext(), CreateShortcut.class);
            shortcutIntent.setData(uri);
            shortcutIntent.putExtra("com.evratix.wol.CreteShortcut.extra.FROM_LAUNCHER", true);
            startActivityForResult(shortcutIntent, 7);
        } else
            startGroupActivity(null, uri, 1);

        return true;
    }

    @Override
    public boolean onHeaderLongClick(HostsListFragment fragment, String group) {
        // Same pattern as onItemLongClick, but the title is the group name itself, so no query is
        // needed.
        actionMode = beginActionMode(new ActionMode.Callback() {
            @Override public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) { return false; }
            @Override public void onDestroyActionMode(ActionMode actionMode) { }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                actionMode.setTitle(group);
                getMenuInflater().inflate(R.menu.group_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                return onGroupActionSelected(group, item);
            }
        });
        return actionMode != null;
    }

    /**
     * The group menu offers wake, ping and shortcut only, with the same request codes as the host
     * menu. As with hosts, actionMode must be set and is finished before dispatch.
     */
    public boolean onGroupActionSelected(String group, MenuItem item) {
        String action;
        int requestCode;
        Uri uri = Uri.withAppendedPath(GroupColumns.contentUri, Uri.encode(group));

        actionMode.finish();
        switch (item.getItemId()) {
            case R.id.menu_group_wake:
                action = "com.evratix.wol.Group.actions.WAKE";
                requestCode = 3;
                break;

            case R.id.menu_group_ping:
                action = "com.evratix.wol.Group.actions.PING";
                requestCode = 4;
                break;

            case R.id.menu_group_create_shortcut:
                action = "com.evratix.wol.Group.actions.CREATE_SHORTCUT";
                requestCode = 7;
                break;

            default:
                return false;
        }
        startGroupActivity(action, uri, requestCode);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the shortcut request code is handled here, and only when this activity was itself
        // launched to create a shortcut. The CreateShortcut result and data then go to the caller,
        // and this activity closes.
        if (requestCode == 7) {
            String action = getIntent().getAction();
            if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
                setResult(resultCode, data);
                finish();
            }
        }
        // Always called, so fragments still get the results they started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);

        Uri uri = intent.getData();
        // With no data URI the intent is only stored and the list stays on screen.
        if (uri != null) {
            int uriType = HostsProvider.matchUri(uri);

            switch (uriType) {
                case HostsProvider.GROUP_BY_NAME:
                    // An intent without an action is treated as ACTION_MAIN, which falls to the
                    // default case and wakes the group.
                    String action = intent.getAction() != null ?
                            intent.getAction() : Intent.ACTION_MAIN;

                    switch (action) {
                        case "com.evratix.wol.Main.actions.PING":
                            startGroupActivity("com.evratix.wol.Group.actions.PING", uri, 4);
                            break;

                        case Intent.ACTION_VIEW:
                            startGroupActivity(null, uri, 1);
                            break;

                        // Any other action wakes the group
                        case "com.evratix.wol.Main.actions.WAKE":
                        default:
                            startGroupActivity("com.evratix.wol.Group.actions.WAKE", uri, 3);
                            break;
                    }
                    break;

                // The action variable declared in the group case is in scope for the whole switch
                // block, so it is only assigned again here.
                case HostsProvider.HOST_BY_ID:
                    // A shortcut can outlive its host: Main stays open then.
                    if (HostsDatabaseHelper.queryHost(this, uri) == null)
                        break;
                    action = intent.getAction() != null ?
                            intent.getAction() : Intent.ACTION_MAIN;

                    switch (action) {
                        case "com.evratix.wol.Main.actions.PING":
                            startHostActivity("com.evratix.wol.Host.actions.PING", uri, 4);
                            break;

                        case Intent.ACTION_VIEW:
                            startHostActivity(null, uri, 1);
                            break;

                        // Any other action wakes the host
                        case "com.evratix.wol.Main.actions.WAKE":
                        default:
                            startHostActivity("com.evratix.wol.Host.actions.WAKE", uri, 3);
                            break;
                    }
                    break;
            }
            // Clearing the data stops the same URI from starting an activity again when this
            // intent is handled a second time. It runs even when the host lookup failed.
            intent.setData(null);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The search key opens the fragment's filter mode instead of the system search.
        return mainFragment.startFilterActionMode();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("show_ads")) {
            MainApplication app = WOL.getInstance();
            // Ads are shown only when the app allows them and more than 7 days have passed since
            // install, so an enabled setting can still hide them.
            adView.setShowAds(app.shouldShowAds() && app.getDaysSinceInstall() > 7);
        }
    }
}
