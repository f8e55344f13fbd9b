/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Play Services ads), which no registry
 * here serves and whose ad service is not rebuilt. Written from the callers: a plain, empty
 * FrameLayout; loadAd shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows no ad: there is no ad service. */
	public void loadAd(AdRequest request) {
	}
}
