package com.dravorio.masterblock.storage;

import android.content.Context;

/**
 * Holds display facts that drawing code needs without a context; init must run before getDensity.
 */
public class Preferences
{
    private static Preferences instance;

    private float density = 1f;

    private Preferences() {}

    public static Preferences getInstance()
    {
        if(instance == null)
        {
            instance = new Preferences();
        }

        return instance;
    }

    public void init(Context context)
    {
        density = context.getResources().getDisplayMetrics().density;
    }

    // Display density, e.g. 1.0 on mdpi and 2.0 on xhdpi
    public float getDensity()
    {
        return density;
    }
}
