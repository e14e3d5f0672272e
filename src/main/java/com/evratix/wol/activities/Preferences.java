/*
 * Settings screen that adds a SettingsFragment once and finds it again by tag after recreation,
 * then loads the preference XML into it in onPostCreate. It checks the default port before each
 * change is stored. Two static helpers read the ping timeout and the default protocol from shared
 * preferences for other code.
 */
package com.evratix.wol.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragment.SettingsFragment;
import app.hosts.Host;
import app.navigation.NavigationActivity;

import com.evratix.wol.R;

public class Preferences extends NavigationActivity implements Preference.OnPreferenceChangeListener {

    public SettingsFragment preferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCheckedItem(R.id.menu_preferences);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment manager restores added fragments itself, so adding another on recreation
        // would give two copies, and the old one is looked up by its tag instead.
        if (savedInstanceState == null) {
            preferenceFragment = new SettingsFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fusion__content, preferenceFragment, "preference");
            ft.commit();
        } else {
            preferenceFragment = (SettingsFragment) fm.findFragmentByTag("preference");
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate, so preferenceFragment is already set on both the fresh and the
        // restored path.
        preferenceFragment.setPreferencesResource(R.xml.preferences);
        preferenceFragment.initPreferences();
        // Only the port preference gets this listener here, so each port edit passes through
        // onPreferenceChange.
        preferenceFragment.findPreference("default_port").setOnPreferenceChangeListener(this);
    }

    public static int getPingTimeout(SharedPreferences sharedPreferences) {
        // Falls back to 10 when the setting has never been stored.
        return sharedPreferences.getInt("ping_timeout_secs", 10);
    }

    public static Host.Protocol getDefaultProtocol(SharedPreferences sharedPreferences) {
        String strProto = sharedPreferences.getString("default_protocol", "0");
        // The stored string is an index into the Protocol enum, so "0" gives the first constant
        // and "1" the second.
        int protoIndex = Integer.valueOf(strProto);
        return Host.Protocol.values()[protoIndex];
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object oValue) {
        // Returning true lets the preference store the new value, and returning false rejects it
        // and keeps the old one.
        switch (preference.getKey()) {
            case "default_port":
                int messageRes;
                String value = (String) oValue;
                // An empty entry gets its own message. Anything else has to parse as a number from
                // 1 to 65535: "9" is accepted and shown as the summary, while "70000" or "abc"
                // gives the invalid-port toast.
                if (TextUtils.isEmpty(value)) {
                    messageRes = R.string.error_empty_port;
                } else {
                    // Non-numeric text counts as 0, out of range.
                    long longValue = 0;
                    try {
                        longValue = Long.valueOf(value);
                    } catch (NumberFormatException e) {
                    }
                    if (longValue < 1 || longValue > 65535) {
                        messageRes = R.string.error_invalid_port;
                    } else {
                        preference.setSummary(value);
                        return true;
                    }
                }
                Toast.makeText(Preferences.this, getString(messageRes), Toast.LENGTH_SHORT).show();
                return false;

            case "ping_timeout_secs":
                // The new value is put into the summary's format string so the screen shows the
                // current timeout.
                preference.setSummary(getString(R.string.ping_timeout_summary, oValue));
                return true;
        }
        return false;
    }
}
