// Stand-in for Audience Network's AdChoicesView (the SDK is not available here): a plain, empty View.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdChoicesView extends View {
	public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
		super(context);
	}

	public AdChoicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
