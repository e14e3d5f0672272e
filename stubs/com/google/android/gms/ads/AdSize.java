/*
 * Stand-in for the Google Mobile Ads SDK's ad sizes. No ad network is reached.
 */
package com.google.android.gms.ads;

public final class AdSize {
  /** A banner as wide as the screen, its height chosen by the screen's size. */
  public static final AdSize SMART_BANNER = new AdSize(-1, -2);

  public final int width;
  public final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
