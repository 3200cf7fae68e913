// Stand-in for Umeng's set-up entry point (the SDK is not available here): it only logs what it
// is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	public static void init(Context context, int deviceType, String pushSecret) {
		Log.i("Umeng", "init " + context.getPackageName() + " device type " + deviceType);
	}
}
