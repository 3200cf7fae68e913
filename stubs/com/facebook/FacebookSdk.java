// Stand-in for the Facebook core SDK (not available here): it only logs what it is given.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context, String applicationId) {
		Log.i("FacebookSdk", "initialize " + applicationId);
	}
}
