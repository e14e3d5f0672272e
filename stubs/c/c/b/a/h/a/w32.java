/*
 * Stand-in for the Google Mobile Ads SDK's entry point. No ad network is reached, so there is
 * nothing to initialise.
 */
package c.c.b.a.h.a;

import android.content.Context;

public final class w32 {
  public static final w32 b = new w32();

  public static w32 a() {
    return b;
  }

  /** Initialises the SDK with the application id. */
  public void a(Context context, String applicationId, Object listener) {
  }
}
