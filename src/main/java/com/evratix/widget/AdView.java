/*
 * Banner container that can show an ad. The layout's banner image opens the app's website when
 * tapped. setShowAds creates the ad view the first time ads are enabled, requests a new ad on
 * every enabling call, and hides the whole container when ads are off.
 */
package com.evratix.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.Utils;

import com.evratix.wol.R;
import app.ads.AdVisibilityController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class AdView extends FrameLayout implements View.OnClickListener {

  public com.google.android.gms.ads.AdView adView;
  public ImageView bannerImage;
  /**
   * Mirrors the last setShowAds argument; it starts false.
   */
  public boolean showAds = false;

  public void setShowAds(boolean showAds) {
    this.showAds = showAds;
    if (this.showAds) {
      // The ad view is created once and reused, so repeated enabling calls only load new requests.
      if (adView == null) {
        // The ad unit id is looked up with Utils.getMetaData under this key.
        String unitId = Utils.getMetaData(getContext(), "com.evratix.app.admob.unit_id");
        adView = new com.google.android.gms.ads.AdView(getContext());
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdVisibilityController(this));
        addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
      }
      AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
      adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
      AdRequest adRequest = adRequestBuilder.build();
      adView.loadAd(adRequest);
    }
    // Disabling only hides the container with GONE; the ad view stays attached.
    setVisibility( this.showAds ? VISIBLE : GONE );
  }

  public AdView(Context context) {
    this(context, null, 0);
  }

  public AdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, 0);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflating with `this` as parent attaches the layout's contents to this frame.
    View root = inflater.inflate(R.layout.fusion__ad_view, this);
    bannerImage = (ImageView) root.findViewById(R.id.fusion__banner);
    // In the layout editor, the click handler is not attached.
    if (isInEditMode()) {
      return;
    }
    bannerImage.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.fusion__banner) {
      Context context = getContext();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(context.getString(R.string.fusion__website_url)));
      // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that may
      // not be an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
