/*
 * Drives the Preferences screen as a user does. It opens the screen from Main's drawer, clicks a
 * preference, types or picks in the dialog it shows, and confirms, then checks both the summary
 * and the stored value. The controllers are kept as fields because changing the theme or locale
 * recreates Preferences, and tests must read screen.get() again afterwards. The second test calls
 * the change listeners directly to check port bounds, summaries and locale parsing.
 */
package com.evratix.wol.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.hosts.Host;
import app.main.MainApplication;
import app.ui.fragment.SettingsFragment;

import com.evratix.preference.LocalePreference;
import com.evratix.preference.SeekBarPreference;
import com.evratix.wol.R;
import com.evratix.wol.TestHosts;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * Held as controllers so that get() returns the current instance after a recreate.
     */
    ActivityController<Preferences> screen;
    ActivityController<Main> main;

    /** Opens Preferences from Main's drawer. */
    void open() {
        main = Robolectric.buildActivity(Main.class).setup();
        main.get().navigationView.getMenu().performIdentifierAction(R.id.menu_preferences, 0);
        screen = Robolectric.buildActivity(Preferences.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        TestHosts.idle();
    }

    Preference pref(String key) {
        return screen.get().preferenceFragment.findPreference(key);
    }

    String summary(String key) {
        return pref(key).getSummary().toString();
    }

    AlertDialog click(String key) {
        pref(key).performClick();
        TestHosts.idle();
        // Returns the latest dialog shown; idling first ensures that is the one this click opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHosts.idle();
    }

    void setPort(String port) {
        AlertDialog dialog = click("default_port");
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(port);
        ok(dialog);
    }

    void pick(String key, int item) {
        // Picks a list entry by position, as a tap in the dialog would.
        shadowOf(click(key).getListView()).performItemClick(item);
        TestHosts.idle();
    }

    @Test
    public void setsThePreferencesAsAUserDoes() {
        open();
        SharedPreferences prefs = MainApplication.instance.getDefaultPreferences();
        // The defaults before any change: port 9, a 10-second ping timeout, dark theme, system
        // language and ads shown.
        assertEquals("9", summary("default_port"));
        assertEquals("10 seconds", summary("ping_timeout_secs"));
        assertEquals("Dark", summary("theme"));
        assertEquals("System language", summary("locale"));
        assertEquals("Ads are shown", summary("show_ads"));

        setPort("8");
        assertEquals("8", summary("default_port"));
        // "0", "" and "9a" are each rejected with a toast, and afterwards the stored value and
        // summary still hold the 8 accepted first.
        setPort("0");
        assertEquals("The port must be between 1 and 65535", ShadowToast.getTextOfLatestToast());
        setPort("");
        assertEquals("The port is empty", ShadowToast.getTextOfLatestToast());
        setPort("9a");
        assertEquals("The port must be between 1 and 65535", ShadowToast.getTextOfLatestToast());
        assertEquals("8", prefs.getString("default_port", null));
        assertEquals("8", summary("default_port"));

        // Item 1 of the protocol list is TCP, read back through getDefaultProtocol.
        pick("default_protocol", 1);
        assertEquals(Host.Protocol.TCP, Preferences.getDefaultProtocol(prefs));
        assertEquals("TCP", summary("default_protocol"));

        AlertDialog dialog = click("ping_timeout_secs");
        ((SeekBarPreference) pref("ping_timeout_secs")).seekBar.setProgress(20);
        ok(dialog);
        assertEquals(20, Preferences.getPingTimeout(prefs));
        assertEquals("20 seconds", summary("ping_timeout_secs"));

        Preferences before = screen.get();
        // Picking theme item 1 recreates Preferences with the light theme, and Main picks the
        // theme up when it restarts.
        pick("theme", 1);
        assertNotSame(before, screen.get());
        assertEquals(R.style.Theme_Fusion_Wol_Light, (int) shadowOf(screen.get()).callGetThemeResId());
        main.pause().stop().restart();
        TestHosts.idle();
        assertEquals(R.style.Theme_Fusion_Wol_Light, (int) shadowOf(main.get()).callGetThemeResId());

        before = screen.get();
        // Locale item 1, "en", is saved on the application and also recreates the screen.
        pick("locale", 1);
        assertEquals(new Locale("en"), MainApplication.instance.getSavedLocale());
        assertNotSame(before, screen.get());
        assertEquals("English (en)", summary("locale"));
    }

    @Test
    public void checksPortsSummarisesValuesAndParsesLocales() {
        open();
        Preferences activity = screen.get();
        // The port check accepts both ends of 1..65535 and rejects 65536; a false result keeps the
        // preference from storing the value.
        assertTrue(activity.onPreferenceChange(pref("default_port"), "1"));
        assertTrue(activity.onPreferenceChange(pref("default_port"), "65535"));
        assertFalse(activity.onPreferenceChange(pref("default_port"), "65536"));

        SettingsFragment fragment = activity.preferenceFragment;
        // Calling the fragment's listener directly updates each summary without opening dialogs;
        // protocol "2" reads as "UDP + TCP".
        fragment.onPreferenceChange(pref("default_broadcast"), false);
        fragment.onPreferenceChange(pref("use_system_ping"), false);
        fragment.onPreferenceChange(pref("show_ads"), false);
        fragment.onPreferenceChange(pref("default_protocol"), "2");
        assertEquals("No", summary("default_broadcast"));
        assertEquals("Off", summary("use_system_ping"));
        assertEquals("Ads are hidden", summary("show_ads"));
        assertEquals("UDP + TCP", summary("default_protocol"));

        // parseLocale splits on underscores into language, country and variant; a single part
        // gives just a language.
        assertEquals(new Locale("pt", "BR", "x"), LocalePreference.parseLocale("pt_BR_x"));
        assertEquals(new Locale("en"), LocalePreference.parseLocale("en"));
        LocalePreference locale = (LocalePreference) pref("locale");
        // Entry values start with "" for the system language, followed by each language code;
        // entries show the language name with its code.
        assertArrayEquals(new CharSequence[] {"", "en"}, locale.getEntryValues());
        assertEquals("English (en)", locale.getEntries()[1]);
    }
}
