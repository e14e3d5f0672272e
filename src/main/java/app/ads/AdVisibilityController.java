/*
 * Makes the AdView's bannerImage visible when an ad fails to load, and hides it again once an ad
 * loads.
 */
package app.ads;

import android.view.View;

import com.evratix.widget.AdView;
import com.google.android.gms.ads.AdListener;

public class AdVisibilityController extends AdListener {
	public final AdView adView;

	@Override
    public void onAdFailedToLoad( int errorCode ) {
		adView.bannerImage.setVisibility( View.VISIBLE );
	}

    @Override
    public void onAdLoaded() {
		// GONE rather than INVISIBLE, so the image also stops taking up layout space.
		adView.bannerImage.setVisibility( View.GONE );
	}
	
	public AdVisibilityController( AdView view ) {
		adView = view;
	}
}
