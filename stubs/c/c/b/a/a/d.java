/*
 * Stand-in for the Google Mobile Ads SDK's ad request and its builder. No ad network is reached.
 */
package c.c.b.a.a;

import java.util.HashSet;
import java.util.Set;

public final class d {
  /** The test devices. */
  public final Set<String> a;

  public d(a_2 builder, Object unused) {
    this.a = new HashSet<>(builder.a);
  }

  public static final class a_2 {
    public final Set<String> a = new HashSet<>();

    /** Adds a test device. */
    public a_2 a(String deviceId) {
      a.add(deviceId);
      return this;
    }
  }
}
