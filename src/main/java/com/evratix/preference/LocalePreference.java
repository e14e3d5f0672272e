/*
 * List preference whose choices are locales. setLocaleEntries builds the entries from locale
 * strings such as "en" or "pt_BR", putting a default choice first. parseLocale turns each string
 * into a Locale for display.
 */
package com.evratix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.Locale;

public class LocalePreference extends ListPreference {

  public void setLocaleEntries(String[] localeValues, CharSequence defaultLocaleName) {
    // Both arrays are one longer than the input because slot 0 holds the default choice.
    CharSequence[] localeEntries = new CharSequence[localeValues.length + 1];
    CharSequence[] localeEntryValues = new CharSequence[localeValues.length + 1];

    localeEntries[0] = defaultLocaleName;
    // The default choice stores an empty value, which no parsed locale produces.
    localeEntryValues[0] = "";

    int i = 1;

    for(String localeValue : localeValues) {
      Locale locale = parseLocale(localeValue);
      // The label shows the language name in its own language plus its code, for example new
      // Locale("de") gives "Deutsch (de)".
      localeEntries[i] = locale.getDisplayLanguage(locale) + " (" + locale.getLanguage() + ")";
      localeEntryValues[i] = locale.toString();
      i ++;
    }

    setEntries(localeEntries);
    setEntryValues(localeEntryValues);
  }

  public LocalePreference(Context context) {
    super(context, null);
  }

  public LocalePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static Locale parseLocale(String string) {
    // A limit of 3 means "pt_BR" gives language "pt" and country "BR". A third part becomes the
    // variant and keeps any further underscores. Missing parts default to "".
    String[] parts = string.split("_", 3);
    return new Locale(parts[0],
                      parts.length > 1 ? parts[1] : "",
                      parts.length > 2 ? parts[2] : "");
  }
}
