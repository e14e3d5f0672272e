/*
 * Activity that edits one host through an embedded form fragment and writes it to the hosts
 * content provider. onCreate and onNewIntent decide between adding and editing and call loadHost,
 * which loads the host for an edit URI, sets the title and passes the URI to the fragment. Saving
 * comes from the menu or from the exit dialog, and both go through saveHost, which validates,
 * writes and finishes. The fragment's change flag links these steps: saveHost clears it after a
 * successful write, and the back handler and the dialog read it to decide whether to finish.
 */
package com.evratix.wol.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.main.DrawerActivity;
import app.main.MainApplication;
import app.dialog.AlertDialogFragment;
import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;

import com.evratix.wol.R;
import com.evratix.wol.fragments.EditHostFragment;
import com.evratix.wol.providers.HostsProvider;

/**
 * Adds or edits one host. The action "com.evratix.wol.EditHost.actions.ADD" means add;
 * otherwise the intent's data URI names the host to edit.
 */
public class EditHost extends DrawerActivity {
    /**
     * Set once an add intent is seen and never reset to false here. It makes saveHost insert
     * rather than update.
     */
    public boolean isAdd = false;
    /**
     * URI of the host being edited. It is null while adding, until insert returns the new row's
     * URI.
     */
    public Uri hostUri = null;
    public Host host = null;
    public EditHostFragment hostFragment = null;

    /**
     * Shown on back when the form has unsaved changes. Save stores the host and finishes with
     * RESULT_OK, or keeps the form open when the host could not be saved; Discard finishes with
     * RESULT_CANCELED.
     */
    public static class ExitConfirmDialog
            extends AlertDialogFragment
            implements DialogInterface.OnClickListener {
        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // getDialog is null when the fragment is embedded rather than shown as a dialog, so
            // the title is set only when a window exists.
            String title = getResources().getString(R.string.cancel);
            Dialog dialog = getDialog();
            if (dialog != null)
                dialog.setTitle(title);

            setMessageResource(R.string.cancel_message);
            setButton(DialogInterface.BUTTON_POSITIVE, R.string.save, this);
            setButton(DialogInterface.BUTTON_NEGATIVE, R.string.discard, this);

            return view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = getActivity();

            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The cast holds only while this dialog is shown from EditHost.
                    EditHost editHost = (EditHost) activity;
                    editHost.onSaveRequested();

                    // Saving clears the form's changes only when the host was stored.
                    if (!editHost.hostFragment.hasChanges()) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                    break;

                case Dialog.BUTTON_NEGATIVE:
                    // Leaving without saving leaves the stored host as it was.
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();
                    break;
            }
        }
    }

    public final void loadHost(final Uri hostUri) {
        this.hostUri = hostUri;

        // An add passes null, so no query runs and host keeps whatever value it had.
        if (this.hostUri != null) {
            host = HostsDatabaseHelper.queryHost(getApplicationContext(), hostUri);
        }

        // Only the edit title reads host.name, so a null host during an add is never dereferenced
        // here.
        setTitle(isAdd ? getString(R.string.add_host) : getString(R.string.edit_label, host.name));
        hostFragment.setUri(this.hostUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_host);

        FragmentManager fragmentManager = getSupportFragmentManager();
        hostFragment = (EditHostFragment)fragmentManager.findFragmentById(R.id.host);

        Intent intent = getIntent();
        if (savedInstanceState == null)
        {
            // A fresh start goes through onNewIntent, which builds the default host for an add.
            onNewIntent(intent);
        }
        else
        {
            // After recreation only the add flag and the URI are derived again from the intent; no
            // default host is rebuilt.
            Uri originUri = null;
            String action = intent.getAction();
            if (action == null || !action.equals(
                    "com.evratix.wol.EditHost.actions.ADD")) {
                originUri = intent.getData();
            }
            else {
                isAdd = true;
            }

            loadHost(originUri);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Uri originUri = null;

        setIntent(intent);
        String action = intent.getAction();
        // Any intent without the add action is treated as an edit of its data URI.
        if (action != null && action.equals(
                "com.evratix.wol.EditHost.actions.ADD")) {
            isAdd = true;

            SharedPreferences preferences =
                    MainApplication.instance.getDefaultPreferences();

            host = new Host();
            host.name = "";
            host.ipAddress = "";
            host.macAddress = null;
            // The group comes from the intent extra and is null when that extra is absent.
            host.group = intent.getStringExtra(
                    "com.evratix.wol.EditHost.extras.GROUP");
            host.protocol = Preferences.getDefaultProtocol(preferences);
            // The default port is kept as a string preference, "9" when none is stored. A
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            host.port = Integer.valueOf(preferences.getString("default_port", "9"));
            host.broadcast = preferences.getBoolean("default_broadcast", true);
            host.secure = "";
        } else {
            originUri = intent.getData();
        }

        loadHost(originUri);
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes open the confirm dialog, whose buttons finish the activity. Otherwise
        // back finishes at once with RESULT_CANCELED.
        if (hostFragment.hasChanges()) {
            ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
            exitConfirmDialog.setStyle(
                    DialogFragment.STYLE_NORMAL,
                    MainApplication.instance.getDefaultTheme());
            exitConfirmDialog.setArguments(new Bundle());

            exitConfirmDialog.show(getSupportFragmentManager(), "dialog");
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.host_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_host_save:
                // The save item runs saveHost and still falls through to the superclass, whose
                // return value is used.
                saveHost();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invalid input shows every error message, joined by newlines, and keeps the activity open, as
     * does a host that could not be stored.
     * Valid input is written as eight columns: inserted for a new host, keeping the returned URI,
     * or updated by URI otherwise.
     */
    public final void saveHost() {
        if (!hostFragment.hasErrors()) {
            try {
                host = hostFragment.getEnteredHost();

                // The eight columns are named as the hosts provider stores them, and the boolean
                // is written as 1 or 0.
                ContentValues contentValues = new ContentValues(8);
                contentValues.put("Name", host.name);
                contentValues.put("IpAddress", host.ipAddress);
                // A null MAC address or protocol throws here and is handled by the catch below as
                // a failed save.
                contentValues.put("MacAddress", host.macAddress.toString());
                contentValues.put("Group_", host.group);
                contentValues.put("Protocol", host.protocol.toString());
                contentValues.put("Port", host.port);
                contentValues.put("Broadcast", host.broadcast ? 1 : 0);
                contentValues.put("Secure", host.secure);

                if (isAdd) {
                    hostUri = getContentResolver().insert(
                            HostsProvider.HostColumns.contentUri, contentValues);
                } else {
                    getContentResolver().update(hostUri, contentValues, null, null);
                }

                // The change flag is cleared only after the write, which lets the exit dialog tell
                // a successful save from a failed one.
                hostFragment.clearChanged();
            } catch (Exception e) {
                // Any failure while reading, building or writing the values shows a toast and
                // returns without finishing, so the form's changes stay marked.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_saving_host), Toast.LENGTH_LONG).show();
                return;
            }

            setResult(RESULT_OK);
            finish();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (String errorMessage : hostFragment.getErrorMessages()) {
                // Messages are separated by single newlines; for example, two messages A and B
                // give "A\nB" with no trailing newline.
                if (stringBuilder.length() > 0)
                    stringBuilder.append('\n');
                stringBuilder.append(errorMessage);
            }

            Toast toast = Toast.makeText(
                    getApplicationContext(), stringBuilder.toString(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void onSaveRequested() {
        // Entry point used by the exit dialog's Save button.
        saveHost();
    }
}
