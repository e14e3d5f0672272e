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

import b.q.j;
import b.t.y;

import com.evratix.preference.LocalePreference;
import com.evratix.preference.SeekBarPreference;

import core.ResString;
import core.ResXml;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsFragment extends b.q.f
	implements Preference.d
{
	public Preference.d changeListener;
	
	public SettingsFragment() {
		super();

		changeListener = null;
	}
	
	public void initPreferences() {
		super.d(ResXml.fusion__preferences);
		
		j preferenceManager = Z;
		LocalePreference localePref = (LocalePreference) (preferenceManager == null ? null : preferenceManager.a("locale"));
		
		String json = y.a(v(), "com.evratix.app.supported_locales");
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
		
		localePref.setLocaleEntries(supportedLocales, a(ResString.fusion__locale_default));
		
		Object value = localePref.Q();
		a(localePref, value);
	}

	@Override
	public void a(Preference preference) {
		if (preference instanceof SeekBarPreference) {
			String key = preference.h();
			
			SeekBarPreference.SeekBarPreferenceDialogFragment dialogFragment = new SeekBarPreference.SeekBarPreferenceDialogFragment();
			
			Bundle args = new Bundle();
			args.putString("key", key);
			
			dialogFragment.k(args);
			
			b.k.a.j fragmentManager = s_2;

			dialogFragment.a(this, 0);
			dialogFragment.a(fragmentManager, "prefereceDialogFragment");
		}
		else {
			super.a(preference);
		}
	}

	@Override
	public void j0() {
		F = true;
		changeListener = null;
	}
	
	@Override
	public boolean a(Preference preference, Object newValue) {
		Preference.d listener = changeListener;

		if (listener != null && listener.a(preference, newValue)) {
			return true;
		}
		
		String key = preference.h();
		
		switch (key) {
		case "locale":
			{
				String languageTag = (String) newValue;
				MainApplication.instance.saveLocale(!TextUtils.isEmpty(languageTag) ? LocalePreference.parseLocale(languageTag) : null);
				((DrawerActivity) o()).recreateIfSettingsChanged();
			}
			break;
		case "theme":
			{
				String theme = (String) newValue;
				MainApplication.instance.saveTheme(theme);
				((DrawerActivity) o()).recreateIfSettingsChanged();
			}
			break;
		case "show_ads":
			preference.f(((Boolean) newValue).booleanValue() ? ResString.fusion__show_ads_on : ResString.fusion__show_ads_off);
			return true;
		}

		if (newValue == null) {
			preference.a((CharSequence) null);
			return true;
		}
		
		CharSequence summary;
		
		if (preference instanceof LocalePreference) {
			LocalePreference localePref = (LocalePreference) preference;
			int index = localePref.d((String) newValue);

			if (index >= 0) {
				summary = localePref.N()[index];
			}
			else {
				summary = a(ResString.fusion__locale_default);
			}

			preference.a(summary);
		}
		else if (preference instanceof CheckBoxPreference) {
			boolean boolValue = ((Boolean) newValue).booleanValue();
			int res = boolValue ? ResString.fusion__value_yes : ResString.fusion__value_no;

			preference.f(res);
		}
		else if (preference instanceof EditTextPreference) {
			summary = (String) newValue;
			preference.a(summary);
		}
		else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			
			int index = listPreference.d((String) newValue);

			if (index >= 0) {
				summary = listPreference.N()[index];
			}
			else {
				summary = null;
			}

			preference.a(summary);
		}
		else if (preference instanceof SwitchPreferenceCompat) {
			boolean boolValue = ((Boolean) newValue).booleanValue();
			int res = boolValue ? ResString.fusion__value_on : ResString.fusion__value_off;
			
			preference.f(res);
		}
		else {
			summary = newValue.toString();
			preference.a(summary);
		}
		
		return true;
	}

	@Override
	public void a(Context context) {
		super.a(context);

		if (context instanceof Preference.d) {
			changeListener = (Preference.d) context;
		}
	}
	
	public final void initPreferenceGroup(PreferenceGroup preferenceGroup) {
		Preference pref;

		int count = preferenceGroup.J();
		
		for (int i = 0; i < count; ++i) {
			pref = preferenceGroup.h(i);
			
			if (pref instanceof PreferenceGroup) {
				initPreferenceGroup((PreferenceGroup) pref);
			}
			else {
				pref.a(this);

				// call the change listener:
				Map<String, ?> map = pref.n().getAll();
				Object value = map.get(pref.h());
				a(pref, value);
			}
		}
	}
	
	@Override
	public void a(PreferenceScreen preferenceScreen) {
		super.a(preferenceScreen);
		
		initPreferenceGroup(preferenceScreen);
	}
	
	@Override
	public void d(int resId) {
		super.d(resId);
	}
}
