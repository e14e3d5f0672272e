/*
 * Stand-in for the Google Mobile Ads SDK's ad sizes. No ad network is reached.
 */
package c.c.b.a.a;

public final class e {
  /** A banner as wide as the screen, its height chosen by the screen's size. */
  public static final e g = new e(-1, -2);

  public final int a;
  public final int b;

  public e(int width, int height) {
    this.a = width;
    this.b = height;
  }
}
