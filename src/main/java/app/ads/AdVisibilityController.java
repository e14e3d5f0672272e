package app.ads;

import android.view.View;

import c.c.b.a.a.b_2;

import com.evratix.widget.AdView;

public class AdVisibilityController extends b_2 {
	public final AdView adView;

	@Override
    public void a( int animation ) {
		adView.bannerImage.setVisibility( View.VISIBLE );
	}

    @Override
    public void d() {
		adView.bannerImage.setVisibility( View.GONE );
	}
	
	public AdVisibilityController( AdView view ) {
		adView = view;
	}
}
