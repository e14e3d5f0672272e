/*
 * Holds one stored token entry: a token string, the app version it was issued for, and a
 * timestamp. The first `a(String)` rebuilds an entry from a string that is either a JSON object or
 * a bare token. The three-argument `a` produces the JSON form with the keys "token", "appVersion"
 * and "timestamp", which the parser reads back. Parse and encode failures are logged and turned
 * into null rather than thrown.
 */
package c.c.c.h;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class z {
  /**
   * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
   */
  public static final long d = TimeUnit.DAYS.toMillis(7);

  public final String a;
  public final String b;
  public final long c;

  public z(String token, String appVersion, long timestamp) {
    this.a = token;
    this.b = appVersion;
    this.c = timestamp;
  }

  /** Reads either a JSON-encoded entry or a bare token string. */
  public static z a(String tokenJsonString) {
    // TextUtils.isEmpty covers both null and "", so either gives no entry.
    if (TextUtils.isEmpty(tokenJsonString)) {
      return null;
    }
    // A leading brace selects JSON parsing. Any other text is kept whole as the token, with a null
    // appVersion and timestamp 0.
    if (tokenJsonString.startsWith("{")) {
      try {
        JSONObject jsonObject = new JSONObject(tokenJsonString);
        // getString and getLong throw JSONException when a key is missing, so a partial object
        // also ends in the catch and returns null.
        return new z(jsonObject.getString("token"),
            jsonObject.getString("appVersion"), jsonObject.getLong("timestamp"));
      } catch (JSONException e) {
        Log.w("FirebaseInstanceId", "Failed to parse token: " + e);
        return null;
      }
    } else {
      return new z(tokenJsonString, null, 0);
    }
  }

  public static String a(z entry) {
    // Null-safe read of the token, so callers can pass a failed parse result straight in.
    return entry == null ? null : entry.a;
  }

  /** Returns null in case of a JSON encoding error. */
  public static String a(String token, String appVersion, long timestamp) {
    try {
      JSONObject json = new JSONObject();
      json.put("token", token);
      json.put("appVersion", appVersion);
      json.put("timestamp", timestamp);
      return json.toString();
    } catch (JSONException e) {
      Log.w("FirebaseInstanceId", "Failed to encode token: " + e);
      return null;
    }
  }
}
