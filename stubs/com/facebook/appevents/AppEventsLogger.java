// Stand-in for the Facebook core SDK's AppEventsLogger (not available here): it only logs.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Application application) {
		Log.i("AppEventsLogger", "activate " + application.getPackageName());
	}
}
