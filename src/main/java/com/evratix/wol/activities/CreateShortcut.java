/*
 * Activity that lets the user build a home-screen shortcut for a host or group URI. The launch
 * intent goes through onNewIntent, which records whether a launcher started it, picks a label and
 * passes the URI to the embedded shortcut fragment. When the fragment reports a finished shortcut,
 * onShortcutCreated either returns it to the launcher as a result or asks the system to pin it. In
 * both cases the activity then finishes.
 */
package com.evratix.wol.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.FragmentManager;

import app.main.DrawerActivity;
import app.hosts.Host;
import app.hosts.HostsDatabaseHelper;

import com.evratix.wol.R;
import com.evratix.wol.fragments.CreateShortcutFragment;
import com.evratix.wol.providers.HostsProvider;

import java.util.Iterator;
import java.util.List;

public class CreateShortcut
        extends DrawerActivity
        implements CreateShortcutFragment.ShortcutListener {
    public boolean fromLauncher = false;
    public Uri requestedUri = null;
    public String label = null;
    public CreateShortcutFragment shortcutFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_shortcut);

        FragmentManager fragmentManager = getSupportFragmentManager();
        shortcutFragment = (CreateShortcutFragment)fragmentManager.findFragmentById(R.id.create_shortcut);
        // Registers this activity to receive onShortcutCreated. The fragment must already exist in
        // the layout, or this call throws NullPointerException.
        shortcutFragment.setShortcutListener(this);

        onNewIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);

        // The sender must use this extra key exactly as spelled here. Without it, the pin path is
        // taken instead of returning a result.
        fromLauncher = intent.getBooleanExtra(
                "com.evratix.wol.CreteShortcut.extra.FROM_LAUNCHER", false);

        requestedUri = intent.getData();

        // A label kept across a configuration change wins over deriving one again from the URI.
        label = (String)getLastCustomNonConfigurationInstance();
        // Without a label, one is taken from the URI: the last path segment for a group URI
        // (GROUP_BY_NAME), or the stored host's name for a single host (HOST_BY_ID). Any other URI
        // leaves label null.
        if (label == null)
        {
            switch (HostsProvider.matchUri(requestedUri))
            {
                // group uri
                case HostsProvider.GROUP_BY_NAME: {
                    label = requestedUri.getLastPathSegment();
                    break;
                }
                // single host uri
                case HostsProvider.HOST_BY_ID: {
                    Host host = HostsDatabaseHelper.queryHost(
                            getApplicationContext(), requestedUri);
                    label = host.name;
                    break;
                }
            }
        }

        // The title is formatted from the label, which may still be null for an unmatched URI.
        setTitle(getString(R.string.create_shortcut_label, label));
        shortcutFragment.setUri(requestedUri);
    }

    @Override
    public void onShortcutCreated(Fragment fragment, ShortcutInfoCompat shortcutInfo) {
        // A launcher asking for a shortcut gets it back in the result intent, and no pin request
        // is made.
        if (fromLauncher)
        {
            Intent intent = ShortcutManagerCompat.createShortcutResultIntent(this, shortcutInfo);

            setResult(RESULT_OK, intent);
        }
        else
        {
            // From API 26 the platform pin request is used, and the activity finishes without
            // setting a result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager shortcutManager = getSystemService(
                        ShortcutManager.class);
                shortcutManager.requestPinShortcut(
                        shortcutInfo.toShortcutInfo(), null);
            }
            else
            {
                boolean shortcutSupported = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManager shortcutManager = getSystemService(
                            ShortcutManager.class);
                    shortcutSupported = shortcutManager.isRequestPinShortcutSupported();
                } else {
                    // Below API 26 pinning counts as supported only if the app holds the
                    // install-shortcut permission. At least one broadcast receiver for the install
                    // action must also require either no permission or exactly that one.
                    if (ContextCompat.checkSelfPermission(this, "com.android.launcher.permission.INSTALL_SHORTCUT") == PackageManager.PERMISSION_GRANTED)
                    {
                        List<ResolveInfo> resolveInfo = getPackageManager().queryBroadcastReceivers(new Intent("com.android.launcher.action.INSTALL_SHORTCUT"), 0);
                        for (Iterator<ResolveInfo> iterator = resolveInfo.iterator(); iterator.hasNext(); ) {
                            ResolveInfo info = iterator.next();
                            String permission = info.activityInfo.permission;
                            if (TextUtils.isEmpty(permission) || "com.android.launcher.permission.INSTALL_SHORTCUT".equals(permission)) {
                                shortcutSupported = true;
                                break;
                            }
                        }
                    }
                }

                if (shortcutSupported)
                {
                    // When no receiver qualifies no request is sent, yet on older platforms the
                    // toast and RESULT_OK below still follow.
                    ShortcutManagerCompat.requestPinShortcut(this, shortcutInfo, null);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.create_shortcut_legend, label),
                            Toast.LENGTH_LONG).show();

                    setResult(RESULT_OK);
                }
            }
        }

        // Every branch ends here, so the activity closes once the shortcut is handed off. A branch
        // that set no result finishes with RESULT_CANCELED.
        finish();
    }
}
