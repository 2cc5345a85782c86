/*
 * Creates a native express ad view sized full width by 82 dp, adds it to the given layout,
 * requests an ad and then shows the layout. Each call adds another ad view, and any exception
 * along the way is swallowed, leaving the layout's visibility as it was.
 */
package com.example.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelravik.infre.teamworkstto.MainActivity;
import com.pelravik.infre.teamworkstto.R;

public class NativeAdLoader {
	private Context context;
	private boolean loaded = false;
	MainActivity activity;

	public NativeAdLoader(MainActivity activity) {
		context = activity;
		this.activity = activity;
	}

	/**
	 * This constructor leaves activity null; only the MainActivity constructor sets it.
	 */
	public NativeAdLoader(Context mcontext) {
		context = mcontext;
	}

	public void showNativeAd(FrameLayout mLayout) {
		try {

			NativeExpressAdView adView = new NativeExpressAdView(context);
			String unit = context.getResources().getString(R.string.native_ad_id);
			adView.setAdUnitId(unit);
			adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 82));
			mLayout.addView(adView);
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
			mLayout.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}
	}

}
