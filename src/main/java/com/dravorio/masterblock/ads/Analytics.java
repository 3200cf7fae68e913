/*
 * Holds shared event and parameter names and sends each event to Umeng analytics with one
 * key-value pair.
 */
package com.dravorio.masterblock.ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Analytics {
	public static String interPlacement = "inter_adx";
	
	public static String actionShow = "show";
	public static String actionActivity = "activity";
	public static String actionClick = "click";

	public static String placementHome = "home";
	public static String placementGameIn = "game_in";
	public static String placementGameOut = "game_out";
	public static String levelPrefix = "level_";


	/**
	 * For example, logEvent(ctx, "show", "click", "next") sends the event "show" with the map
	 * {click: next}.
	 */
	public static void logEvent(Context context, String eventName, String key, String value) {
		HashMap<String,String> map =new HashMap<String,String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, eventName, map);
	}

}
