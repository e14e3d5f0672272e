/*
 * Stand-in for the Google Mobile Ads SDK's ad view. No ad network is reached: every request fails
 * with "no fill", reported to the listener on the main thread, and the view shows nothing.
 */
package c.c.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class f extends FrameLayout {
  /** The error code of a request that got no ad. */
  public static final int NO_FILL = 3;

  public String unitId;
  public e size;
  public b_2 listener;

  public f(Context context) {
    super(context);
  }

  public void setAdUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setAdSize(e size) {
    this.size = size;
  }

  public void setAdListener(b_2 listener) {
    this.listener = listener;
  }

  /** Loads an ad for the request: with no ad network, it fails. */
  public void a(d request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.a(NO_FILL);
        }
      }
    });
  }
}
