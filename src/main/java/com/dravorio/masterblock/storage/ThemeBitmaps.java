/*
 * Holds a list of theme base bitmaps handed out in rotation, and getters for display and game
 * settings read from a private SharedPreferences file. getInstance creates an empty object; init
 * must run before any other method, because it sets the context, the preferences and the list, and
 * loads the bitmaps. Only theme selection 0 loads images, and recycleBitmaps always reloads that
 * theme, whatever selection is stored. The overlay and text colors both follow whether a custom
 * background is selected.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dravorio.masterblock.R;

import java.util.ArrayList;

public class ThemeBitmaps
{
    private static ThemeBitmaps instance;

    private Context context;

    private ArrayList<Bitmap> baseBitmaps;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private int bitmapIndex;

    /**
     * Black at alpha 128 of 255, so roughly half transparent; the light overlay below is the same
     * in white.
     */
    private static final int DARK_OVERLAY_COLOR = Color.argb(128, 0, 0, 0);

    private static final int LIGHT_OVERLAY_COLOR = Color.argb(128, 255, 255, 255);

    private ThemeBitmaps() {}

    public static ThemeBitmaps getInstance()
    {
        if(instance == null)
        {

            instance = new ThemeBitmaps();
        }

        return instance;
    }

    /**
     * The list is cleared first, so any themeSelection other than 0 leaves it empty, after which
     * nextBaseBitmap throws.
     */
    private void loadBaseBitmaps(int themeSelection)
    {
        baseBitmaps.clear();

        Resources resources = context.getResources();

        if(themeSelection == 0)
        {
            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_1));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_2));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_3));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_4));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_5));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_6));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_7));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_8));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_9));

            baseBitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.theme_base_10));
        }
    }

    private int getBackgroundSelection()
    {
        return preferences.getInt("ad_blocks_background_selection", 0);
    }

    private int getThemeSelection()
    {
        return preferences.getInt("ad_blocks_theme_selection", 0);
    }

    /**
     * Recycling frees each bitmap's pixels, so bitmaps already returned by nextBaseBitmap must not
     * be drawn afterwards; theme 0 is then reloaded and the rotation restarts at the first bitmap.
     */
    private void recycleBitmaps()
    {
        int size = baseBitmaps.size();

        if(size != 0)
        {
            for(int i = 0; i < size; i++)
            {
                baseBitmaps.get(i).recycle();
            }

            baseBitmaps.clear();
        }

        loadBaseBitmaps(0);

        bitmapIndex = 0;
    }

    /**
     * Sets the context, preferences and list, then loads the bitmaps; before this call the
     * preferences and list are null, so the other methods would fail.
     */
    public void init(Context context)
    {
        this.context = context;

        preferences = context.getSharedPreferences("dsds_pref_name_blocks_settings", Context.MODE_PRIVATE);

        editor = preferences.edit();

        baseBitmaps = new ArrayList<>(12);

        recycleBitmaps();
    }

    public boolean hasCustomBackground()
    {
        return getBackgroundSelection() != 0;
    }

    public boolean isDefaultTheme()
    {
        int selection = getThemeSelection();

        // Selections 0 and 1 both count as the default theme.
        return selection == 0 || selection == 1;
    }

    // Hands out the base bitmaps in turn, wrapping around at the end
    public Bitmap nextBaseBitmap()
    {
        int size = baseBitmaps.size();

        if(size == 0)
        {
            throw new RuntimeException("Error, base bitmaps are not ready!");
        }

        if(bitmapIndex < 0)
        {
            bitmapIndex = 0;
        }

        // The increment below leaves the index at most equal to the size, so this wraps it to the
        // start; e.g. with 10 bitmaps, index 10 becomes 0.
        if(bitmapIndex >= size)
        {
            bitmapIndex = bitmapIndex % size;
        }

        Bitmap toReturn = baseBitmaps.get(bitmapIndex);

        bitmapIndex ++;

        return toReturn;
    }

    public boolean isSoundEnabled()
    {
        // Sound and the challenge option below both read as on when the setting has never been
        // stored.
        return preferences.getBoolean("ad_blocks_sound_selection", true);
    }

    public boolean isChallengeOptionOn()
    {
        return preferences.getBoolean("ad_blocks_challenge_option_on", true);
    }

    public int getOverlayColor()
    {
        // A custom background gets the light overlay and white text below; otherwise the dark
        // overlay and black text are used.
        return hasCustomBackground() ? LIGHT_OVERLAY_COLOR : DARK_OVERLAY_COLOR;
    }

    public int getTextColor()
    {
        return hasCustomBackground() ? Color.WHITE : Color.BLACK;
    }
}
