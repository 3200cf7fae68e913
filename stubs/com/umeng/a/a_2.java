// Stand-in for Umeng's set-up entry point, under the name the app calls (the SDK is not
// available here): it only logs what it is given.
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
	public static void a(Context context, int deviceType, String pushSecret) {
		Log.i("Umeng", "init " + context.getPackageName() + " device type " + deviceType);
	}
}
