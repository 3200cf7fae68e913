/*
 * Counts finished levels and reads a notified flag in a private SharedPreferences file, through a
 * lazily created shared instance.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class RateMarketPrefs
{
    private static RateMarketPrefs instance;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private RateMarketPrefs(Context context)
    {
        preferences = context.getSharedPreferences("dddd_rate_market_notify_pref", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    public static RateMarketPrefs getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new RateMarketPrefs(context);
        }

        return instance;
    }

    /**
     * Reads false until the flag has been stored; this class has no method that writes it.
     */
    public boolean isNotified()
    {
        return preferences.getBoolean("blocks_key_sdsd_notified_already", false);
    }

    /**
     * Reads the counter with a default of 0, adds one and commits at once, so the first call
     * stores 1.
     */
    public void incrementLevelFinishCount()
    {
        int levelFinishCount = preferences.getInt("blocks_sss_level_finish_count", 0);

        levelFinishCount++;

        editor.putInt("blocks_sss_level_finish_count", levelFinishCount);

        editor.commit();
    }

}
