/*
 * Application base that owns two preference stores plus the saved locale and theme read by
 * DrawerActivity. onCreate publishes the instance in a static field, opens the preferences,
 * records version changes, and starts mobile ads with the app id from manifest meta-data.
 * checkVersionChange stores the previous and current version codes and calls onFirstRun or
 * onUpgrade. On launches after the first, it also applies the saved locale and theme. Theme
 * selection and the first-run and upgrade hooks belong to subclasses.
 */
package app.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.Utils;

import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class MainApplication extends Application {

	/**
	 * Set in onCreate; code that reads settings through it depends on the application having been
	 * created.
	 */
	public static MainApplication instance;

	/**
	 * The theme last passed to setTheme, which applyTheme uses to skip repeated updates.
	 */
	public int themeResId;
	public SharedPreferences defaultPreferences = null;
	public SharedPreferences appPreferences = null;

	public int getCurrentVersionCode() {
		return appPreferences.getInt("current_version_code", 0);
	}

	public SharedPreferences getDefaultPreferences() {
		return defaultPreferences;
	}

	public int getDaysSinceInstall() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Whole days since first install, rounded down; for example, 36 hours gives 1. If the
			// own package cannot be looked up, it returns -1.
			return (int) ((System.currentTimeMillis() - packageInfo.firstInstallTime) / DateUtils.DAY_IN_MILLIS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int getDefaultTheme() {
		// Not available in this base class.
		throw null;
	}

	public int getLastVersionCode() {
		return appPreferences.getInt("last_version_code", 0);
	}

	public int getSelectedTheme() {
		// Not available in this base class.
		throw null;
	}

	public String getSavedTheme() {
		return appPreferences.getString("theme", "dark");
	}

	/**
	 * An empty saved language means no chosen locale, so null is returned and the system default
	 * applies. Country and variant may be empty.
	 */
	public Locale getSavedLocale() {
		String language = appPreferences.getString("locale_language", "");
		String country = appPreferences.getString("locale_country", "");
		String variant = appPreferences.getString("locale_variant", "");

		Locale locale = null;
		if (!TextUtils.isEmpty(language)) {
			locale = new Locale(language, country, variant);
		}
		return locale;
	}

	public boolean hasDonations() {
		return appPreferences.getBoolean("has_donations", false);
	}

	public boolean isFirstRun() {
		return appPreferences.getBoolean("first_run", true);
	}

	public boolean shouldShowAds() {
		return defaultPreferences.getBoolean("show_ads", true);
	}

	public void applyLocale(Locale locale) {
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		// A null locale means the device default, and the configuration is updated only when the
		// locale actually differs.
		locale = locale != null ? locale : Locale.getDefault();
		if (config.locale == null || !config.locale.equals(locale)) {
			config.locale = locale;
			res.updateConfiguration(config, null);
		}
	}

	public void applySavedLocale() {
		applyLocale(getSavedLocale());
	}

	public void applySelectedTheme() {
		applyTheme(getSelectedTheme());
	}

	/**
	 * Passing null stores null under all three keys, which getSavedLocale reads back as no locale.
	 * The locale is applied at once, and open activities pick it up on restart.
	 */
	public void saveLocale(Locale locale) {
		SharedPreferences.Editor edit = appPreferences.edit();
		edit.putString("locale_language", locale != null ? locale.getLanguage() : null);
		edit.putString("locale_country", locale != null ? locale.getCountry() : null);
		edit.putString("locale_variant", locale != null ? locale.getVariant() : null);
		edit.apply();
		applyLocale(locale);
	}

	public void saveTheme(String theme) {
		SharedPreferences.Editor edit = appPreferences.edit();
		edit.putString("theme", theme);
		edit.apply();
		applySelectedTheme();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The "app" store holds internal state (version codes, first run, locale and theme), apart
		// from the default store that holds show_ads.
		appPreferences = getSharedPreferences("app", 0);
		// This must follow the preference setup, because checkVersionChange reads and writes
		// appPreferences.
		checkVersionChange();

		String applicationId = Utils.getMetaData(this, "com.google.android.gms.ads.APPLICATION_ID");
		MobileAds.initialize(this, applicationId);
	}

	public void onFirstRun(int versionCode) {
		// Not available in this base class.
		throw null;
	}

	public void onUpgrade(int oldVersion, int newVersion) {
		// Not available in this base class.
		throw null;
	}

	@Override
	public void setTheme(int resId) {
		super.setTheme(resId);
		themeResId = resId;
	}

	public void applyTheme(int resId) {
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		// Only a different theme id leads to setTheme and a configuration update.
		if (this.themeResId != resId) {
			setTheme(resId);
			res.updateConfiguration(config, null);
		}
	}

	public void checkVersionChange() {
		PackageInfo packageInfo = null;
		PackageManager packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A missing first_run key marks the first launch: the version is recorded and onFirstRun
		// runs, without applying locale or theme.
		if (!appPreferences.contains("first_run")) {
			SharedPreferences.Editor edit = appPreferences.edit();
			edit.putBoolean("first_run", true);
			edit.putInt("current_version_code", packageInfo.versionCode);
			edit.apply();
			onFirstRun(packageInfo.versionCode);
		} else {
			// On later launches the stored version becomes last_version_code. For example, stored
			// 5 with 7 installed writes last 5 and current 7, then calls onUpgrade(5, 7).
			int currentVersion = appPreferences.getInt("current_version_code", packageInfo.versionCode);

			SharedPreferences.Editor edit = appPreferences.edit();
			edit.putBoolean("first_run", false);
			edit.putInt("last_version_code", currentVersion);
			edit.putInt("current_version_code", packageInfo.versionCode);
			edit.apply();

			if (currentVersion < packageInfo.versionCode) {
				onUpgrade(currentVersion, packageInfo.versionCode);
			}

			applySavedLocale();
			applySelectedTheme();
		}
	}

}
