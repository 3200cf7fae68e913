// Stand-in for Google Mobile Ads' AdListener (the SDK is not available here): every event does nothing.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdOpened() {}

	public void onAdClosed() {}

	public void onAdImpression() {}

	public void onAdLeftApplication() {}
}
