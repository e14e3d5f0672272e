/*
 * Application object that applies preference defaults on first run, migrates a setting on upgrade
 * and maps the saved theme name to styles. It also keeps an in-memory cache of a boolean state per
 * URI. updateState stores a state with the current time and notifies content observers of that
 * URI; getCachedResult reads the state back along with that time.
 */
package com.evratix.wol;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import app.main.MainApplication;

import java.util.Date;
import java.util.HashMap;

public class WOL extends MainApplication {
    /**
     * Maps each URI to its last state and the epoch milliseconds when it was stored. This class
     * only adds or overwrites entries.
     */
    public HashMap<Uri, Pair<Boolean, Long>> uriCache = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static WOL getInstance() {
        return (WOL)instance;
    }

    @Override
    public void onFirstRun(int prevVersion) {
        String sharedPreferencesName = getPackageName() + "_preferences";
        // With readAgain false, the defaults from the preferences XML are written into the
        // package-named preferences file only if they have not been applied before, and existing
        // values are kept.
        androidx.preference.PreferenceManager.setDefaultValues(this, sharedPreferencesName,
                MODE_PRIVATE, R.xml.preferences, false);
    }

    @Override
    public void onUpgrade(int previousVersion, int currentVersion) {
        // Installs upgrading from a version below 5 get use_system_ping switched on, overriding
        // any earlier value.
        if (previousVersion < 5)
        {
            SharedPreferences preferences = getDefaultPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("use_system_ping", true);
            editor.apply();
        }
    }

    public Boolean getCachedResult(Uri uri, Date expiry)
    {
        Pair<Boolean, Long> pair = uriCache.get(uri);
        if (pair != null) {
            // The optional Date is an out parameter set to the time the state was cached, not to a
            // computed expiry. A URI not in the cache returns null and leaves the Date unchanged.
            if (expiry != null) {
                expiry.setTime(pair.second);
            }
            return pair.first;
        }

        return null;
    }

    public void updateState(Uri uri, Boolean state)
    {
        uriCache.put(uri, new Pair<Boolean, Long>(state, System.currentTimeMillis()));
        // Observers of this URI are notified after the cache already holds the new state, so a
        // reload sees it.
        getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int getDefaultTheme() {
        String selectedTheme = getSavedTheme();
        // Only the names "dark" and "light" map to a style; any other saved name yields 0.
        if (selectedTheme.equals("dark"))
            return R.style.Theme_Fusion_Wol_Dialog;
        else if (selectedTheme.equals("light"))
            return R.style.Theme_Fusion_Wol_Light_Dialog;

        return 0;
    }

    @Override
    public int getSelectedTheme() {
        String selectedTheme = getSavedTheme();
        if (selectedTheme.equals("dark"))
            return R.style.Theme_Fusion_Wol;
        else if (selectedTheme.equals("light"))
            return R.style.Theme_Fusion_Wol_Light;

        return 0;
    }
}
