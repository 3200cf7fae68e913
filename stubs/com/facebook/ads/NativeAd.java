// Stand-in for Audience Network's NativeAd (the SDK is not available here): see NativeAdBase.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
	public NativeAd(Context context, String placementId) {
		super(context, placementId);
	}

	public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
			List<View> clickableViews) {
	}
}
