/*
 * Sets up the storage singletons and the analytics, ad and social SDKs at process start. It also
 * serves parsed LevelData for a pack and level through a small in-memory cache.
 */
package com.dravorio.masterblock;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dravorio.masterblock.ads.InterstitialManager;
import com.dravorio.masterblock.ads.NativeAdManager;
import com.dravorio.masterblock.levels.LevelData;
import com.dravorio.masterblock.levels.LevelPacks;
import com.dravorio.masterblock.levels.LevelParser;
import com.dravorio.masterblock.storage.HintManager;
import com.dravorio.masterblock.storage.Preferences;
import com.dravorio.masterblock.storage.SolutionStore;
import com.dravorio.masterblock.storage.ThemeBitmaps;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class MasterApp extends Application
{
	private HashMap<Integer, LevelData> levelDataCache;

	/**
	 * Looks up an R.xml field by name through reflection. An unknown name logs the exception and
	 * returns 0.
	 */
	public static int getResourceId(String name)
	{
		try
		{
			return R.xml.class.getDeclaredField(name).getInt(R.xml.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	public LevelData getLevelData(int pack, int level)
	{
		// The cache is emptied all at once when it reaches 128 entries, so at most 128 parsed
		// levels are kept.
		if (levelDataCache.size() >= 128) levelDataCache.clear();

		int id = LevelPacks.getLevelCode(pack, level);

		LevelData data;
		if (levelDataCache.containsKey(id))
		{
			data = levelDataCache.get(id);
		}
		else
		{
			// Load level by name
			String levelName = LevelPacks.getLevelName(pack, level);

			// Get resource ID
			int res = getResourceId(levelName);
			data = LevelParser.parseLevel(getApplicationContext(), res);
			levelDataCache.put(id, data);
		}

		return data;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Context context = getApplicationContext();
		// The storage singletons are set up first, before any activity reads them.
		Preferences.getInstance().init(context);
		ThemeBitmaps.getInstance().init(context);
		SolutionStore.getInstance(context);
		HintManager.getInstance(getApplicationContext());

		levelDataCache = new HashMap<Integer, LevelData>(256);
		
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		//启动场景
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);	
		
		  FacebookSdk.sdkInitialize(this, "YOUR_FACEBOOK_APP_ID");
		  AppEventsLogger.activateApp(this);
		  
		  InterstitialManager.getInstance().loadAd(this);
		  InterstitialManager.getInstance().loadAd(this);
		  NativeAdManager.getInstance().loadAd(this);
	}

	@Override
	public void onTerminate()
	{

		super.onTerminate();
	}
}
