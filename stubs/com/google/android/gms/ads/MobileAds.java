/*
 * Stand-in for the Google Mobile Ads SDK's entry point. No ad network is reached, so there is
 * nothing to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
  /** Initialises the SDK with the application id. */
  public static void initialize(Context context, String applicationId) {
  }
}
