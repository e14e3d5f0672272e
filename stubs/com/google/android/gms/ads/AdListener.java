/*
 * Stand-in for the Google Mobile Ads SDK's ad listener. No ad network is reached.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
  /** The ad failed to load. */
  public void onAdFailedToLoad(int errorCode) {
  }

  /** The ad loaded. */
  public void onAdLoaded() {
  }
}
