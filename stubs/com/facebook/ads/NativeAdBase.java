// Stand-in for Audience Network's NativeAdBase (the SDK is not available here): loadAd reports
// the ad loaded at once; it carries no texts or images, and nothing is sent anywhere.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public abstract class NativeAdBase implements Ad {
	public static class Image {
	}

	public enum NativeComponentTag {
		AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

		public static void tagView(View view, NativeComponentTag tag) {
			if (view != null) view.setTag(tag);
		}
	}

	private final String placementId;
	private NativeAdListener listener;

	protected NativeAdBase(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("NativeAd", "load " + placementId);
		if (listener != null) listener.onAdLoaded(this);
	}

	public boolean isAdInvalidated() {
		return false;
	}

	public void unregisterView() {
	}

	public String getAdvertiserName() {
		return null;
	}

	public String getAdSocialContext() {
		return null;
	}

	public String getAdBodyText() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getSponsoredTranslation() {
		return null;
	}

	public boolean hasCallToAction() {
		return false;
	}

	public Image getAdIcon() {
		return null;
	}
}
