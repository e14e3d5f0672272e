/*
 * Stand-in for the Google Mobile Ads SDK's ad listener. No ad network is reached.
 */
package c.c.b.a.a;

public abstract class b_2 {
  /** The ad failed to load. */
  public void a(int errorCode) {
  }

  /** The ad loaded. */
  public void d() {
  }
}
