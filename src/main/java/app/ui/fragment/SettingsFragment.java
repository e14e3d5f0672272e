/*
 * Shows the preference screen and keeps each preference's summary in step with its value. Whenever
 * a screen is set, initPreferenceGroup walks it recursively, registers this fragment on every leaf
 * preference and calls onPreferenceChange with the stored value, so summaries are filled before
 * any edit. onPreferenceChange first offers each change to the host activity if it implements the
 * listener. It then applies locale and theme changes through MainApplication and the
 * DrawerActivity, and finally derives a summary from the preference type. initPreferences adds the
 * built-in preference XML and fills the locale choices from manifest meta-data.
 */
package app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.main.DrawerActivity;
import app.main.MainApplication;

import app.Utils;

import com.evratix.preference.LocalePreference;
import com.evratix.preference.SeekBarPreference;

import com.evratix.wol.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat
	implements Preference.OnPreferenceChangeListener
{
	/**
	 * Host captured in onAttach and cleared in onDetach; a true result from it consumes the
	 * change.
	 */
	public Preference.OnPreferenceChangeListener changeListener;
	
	public SettingsFragment() {
		super();

		changeListener = null;
	}
	
	public void initPreferences() {
		super.addPreferencesFromResource(R.xml.fusion__preferences);
		
		LocalePreference localePref = (LocalePreference) findPreference("locale");
		
		// The meta-data holds a JSON array of locale tags, e.g. ["en","de"] gives {"en","de"}; an
		// empty value or invalid JSON leaves supportedLocales null.
		String json = Utils.getMetaData(getContext(), "com.evratix.app.supported_locales");
		String[] supportedLocales;
		
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray locales = new JSONArray(json);
				supportedLocales = new String[locales.length()];
				
				int count = supportedLocales.length;
				
				for (int i = 0; i < count; ++i) {
					supportedLocales[i] = locales.optString(i, null);
				}
			}
			catch (JSONException ex) {
				ex.printStackTrace();
				supportedLocales = null;
			}
		}
		else {
			supportedLocales = null;
		}
		
		localePref.setLocaleEntries(supportedLocales, getString(R.string.fusion__locale_default));
		
		// Runs the change handler once with the current value so the locale summary appears; this
		// also saves the locale and calls the activity's recreateIfSettingsChanged.
		Object value = localePref.getValue();
		onPreferenceChange(localePref, value);
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		// A SeekBarPreference gets its own dialog fragment, which receives the preference key in
		// its arguments and this fragment as its target; other types use the library's dialogs.
		if (preference instanceof SeekBarPreference) {
			String key = preference.getKey();
			
			SeekBarPreference.SeekBarDialogFragment dialogFragment = new SeekBarPreference.SeekBarDialogFragment();
			
			Bundle args = new Bundle();
			args.putString("key", key);
			
			dialogFragment.setArguments(args);
			
			androidx.fragment.app.FragmentManager fragmentManager = getFragmentManager();

			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(fragmentManager, "prefereceDialogFragment");
		}
		else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that changes arriving after detach are not forwarded to an activity that is
		// gone.
		changeListener = null;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Preference.OnPreferenceChangeListener listener = changeListener;

		// A listener that returns true fully handles the change; false lets the default handling
		// below run.
		if (listener != null && listener.onPreferenceChange(preference, newValue)) {
			return true;
		}
		
		String key = preference.getKey();
		
		switch (key) {
		case "locale":
			{
				String languageTag = (String) newValue;
				// A null or empty tag saves null. The cast requires the host activity to be a
				// DrawerActivity, and the same holds for theme.
				MainApplication.instance.saveLocale(!TextUtils.isEmpty(languageTag) ? LocalePreference.parseLocale(languageTag) : null);
				((DrawerActivity) getActivity()).recreateIfSettingsChanged();
			}
			break;
		case "theme":
			{
				String theme = (String) newValue;
				MainApplication.instance.saveTheme(theme);
				((DrawerActivity) getActivity()).recreateIfSettingsChanged();
			}
			break;
		case "show_ads":
			// A null value counts as on, so a key that was never stored shows the on text;
			// returning here keeps the type-based summary below from overwriting it.
			preference.setSummary(newValue == null || ((Boolean) newValue).booleanValue() ? R.string.fusion__show_ads_on : R.string.fusion__show_ads_off);
			return true;
		}

		// Locale and theme reach this point after saving, so their summaries are set as well.
		if (newValue == null) {
			preference.setSummary((CharSequence) null);
			return true;
		}
		
		CharSequence summary;
		
		if (preference instanceof LocalePreference) {
			LocalePreference localePref = (LocalePreference) preference;
			// A value that is not among the entries, such as the default, shows the default-locale
			// label.
			int index = localePref.findIndexOfValue((String) newValue);

			if (index >= 0) {
				summary = localePref.getEntries()[index];
			}
			else {
				summary = getString(R.string.fusion__locale_default);
			}

			preference.setSummary(summary);
		}
		else if (preference instanceof CheckBoxPreference) {
			boolean boolValue = ((Boolean) newValue).booleanValue();
			int res = boolValue ? R.string.fusion__value_yes : R.string.fusion__value_no;

			preference.setSummary(res);
		}
		else if (preference instanceof EditTextPreference) {
			summary = (String) newValue;
			preference.setSummary(summary);
		}
		else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			
			int index = listPreference.findIndexOfValue((String) newValue);

			if (index >= 0) {
				summary = listPreference.getEntries()[index];
			}
			else {
				// A value not among the list's entry values leaves no summary.
				summary = null;
			}

			preference.setSummary(summary);
		}
		else if (preference instanceof SwitchPreferenceCompat) {
			boolean boolValue = ((Boolean) newValue).booleanValue();
			int res = boolValue ? R.string.fusion__value_on : R.string.fusion__value_off;
			
			preference.setSummary(res);
		}
		else {
			// Any other type shows the value's toString, e.g. an Integer 5 shows "5".
			summary = newValue.toString();
			preference.setSummary(summary);
		}
		
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Changes are forwarded only to hosts that implement the listener.
		if (context instanceof Preference.OnPreferenceChangeListener) {
			changeListener = (Preference.OnPreferenceChangeListener) context;
		}
	}
	
	public final void initPreferenceGroup(PreferenceGroup preferenceGroup) {
		Preference pref;

		int count = preferenceGroup.getPreferenceCount();
		
		// Nested groups such as categories recurse; each leaf gets this listener and one initial
		// call.
		for (int i = 0; i < count; ++i) {
			pref = preferenceGroup.getPreference(i);
			
			if (pref instanceof PreferenceGroup) {
				initPreferenceGroup((PreferenceGroup) pref);
			}
			else {
				pref.setOnPreferenceChangeListener(this);

				// call the change listener:
				Map<String, ?> map = pref.getSharedPreferences().getAll();
				// getAll returns null for a key that was never stored, which clears the summary
				// unless the switch in onPreferenceChange handles that key.
				Object value = map.get(pref.getKey());
				onPreferenceChange(pref, value);
			}
		}
	}
	
	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		super.setPreferenceScreen(preferenceScreen);
		
		// Runs after super so the screen is already installed; PreferenceFragmentCompat's
		// addPreferencesFromResource also routes through here, so each added resource refreshes
		// every summary.
		initPreferenceGroup(preferenceScreen);
	}
	
	@Override
	public void addPreferencesFromResource(int resId) {
		super.addPreferencesFromResource(resId);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	public void setPreferencesResource(int resId) {
		addPreferencesFromResource(resId);
	}
}
