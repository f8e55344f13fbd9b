/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Play Services ads), which no registry
 * here serves and whose ad service is not rebuilt. Written from the callers: an empty request made
 * by AdRequest.Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
