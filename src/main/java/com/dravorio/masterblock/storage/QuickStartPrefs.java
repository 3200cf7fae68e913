/*
 * Remembers one integer id per category in a private SharedPreferences file, read with a default
 * of 0 and written with an immediate commit.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickStartPrefs
{
    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private Context context;

    private static QuickStartPrefs instance;

    /**
     * The constructor is public, so callers can create instances besides the shared one returned
     * by getInstance.
     */
    public QuickStartPrefs(Context context)
    {
        this.context = context;

        preferences = this.context.getSharedPreferences("pref_name_quick_start_util", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    public static QuickStartPrefs getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new QuickStartPrefs(context);
        }

        return instance;
    }

    public int getQuickStartId(int category)
    {
        // A category that was never set reads as 0.
        return preferences.getInt("key_quick_start_id_" + category, 0);
    }

    public void setQuickStartId(int category, int id)
    {
        editor.putInt("key_quick_start_id_" + category, id);

        editor.commit();
    }
}
