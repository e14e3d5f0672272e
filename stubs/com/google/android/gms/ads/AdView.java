/*
 * Stand-in for the Google Mobile Ads SDK's ad view. No ad network is reached: every request fails
 * with "no fill", reported to the listener on the main thread, and the view shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  public String unitId;
  public AdSize size;
  public AdListener listener;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String unitId) {
    this.unitId = unitId;
  }

  public void setAdSize(AdSize size) {
    this.size = size;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  /** Loads an ad for the request: with no ad network, it fails. */
  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
      }
    });
  }
}
