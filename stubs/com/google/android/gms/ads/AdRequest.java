/*
 * Stand-in for the Google Mobile Ads SDK's ad request and its builder. No ad network is reached.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
  /** The error code of a request that got no ad. */
  public static final int ERROR_CODE_NO_FILL = 3;

  /** The test devices. */
  public final Set<String> testDevices;

  AdRequest(Builder builder) {
    this.testDevices = new HashSet<>(builder.testDevices);
  }

  public static final class Builder {
    public final Set<String> testDevices = new HashSet<>();

    public Builder addTestDevice(String deviceId) {
      testDevices.add(deviceId);
      return this;
    }

    public AdRequest build() {
      return new AdRequest(this);
    }
  }
}
