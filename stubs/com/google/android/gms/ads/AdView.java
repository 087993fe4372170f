/*
 * Fills its area gray, where the real banner draws its ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner (not on Maven Central): a plain view that keeps and logs
 * the request it is given; no ad is fetched or shown.
 */
public class AdView extends View {
	public AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE0E0E0);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		Log.i("AdView", "loadAd");
	}
}
