/*
 * Persists per-level solutions and per-level lock states in two private SharedPreferences files,
 * both keyed through LevelPacks.getLevelCode. Solutions are stored as the string from
 * Solution.serialize and rebuilt with Solution.parse, and a level counts as solved whenever any
 * string is stored for it. A lock state of 0, or no value, means locked, and unlockWorld or
 * unlockLevel write 1 to open a level. The first construction of the shared instance opens the
 * first five levels of world 0.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravorio.masterblock.levels.LevelPacks;

public class SolutionStore
{
    private Context context;

    private static SolutionStore instance;

    private SharedPreferences solutionPrefs;

    private SharedPreferences.Editor solutionEditor;

    private SharedPreferences lockPrefs;

    private SharedPreferences.Editor lockEditor;

    /**
     * Both editors are created once here and reused for every write.
     */
    private SolutionStore(Context context)
    {
        this.context = context;

        solutionPrefs = this.context.getSharedPreferences("ssssssolution_pref_name", Context.MODE_PRIVATE);

        solutionEditor = solutionPrefs.edit();

        lockPrefs = this.context.getSharedPreferences("sdfflock_state_pref_name", Context.MODE_PRIVATE);

        lockEditor = lockPrefs.edit();

        // One-time setup guarded by a stored flag, so unlockWorld(0) runs only on the first
        // construction until app data is cleared.
        if(!lockPrefs.getBoolean("blocks_keysss_state_init", false))
        {
            unlockWorld(0);

            lockEditor.putBoolean("blocks_keysss_state_init", true);

            lockEditor.commit();
        }
    }

    public static SolutionStore getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new SolutionStore(context);
        }

        return instance;
    }

    /**
     * Walks every level index the world has, counting the ones with a stored solution string; e.g.
     * 3 solved levels out of 20 give 3.
     */
    public int countSolvedLevels(int world)
    {
        int toReturn = 0;

        int levelCount = LevelPacks.getLevelCount(world);

        for(int i = 0; i < levelCount; i++)
        {
            if(hasSolution(world, i))
            {
                toReturn ++;
            }
        }

        return toReturn;
    }

    /**
     * Returns null when nothing is stored for the level.
     */
    public Solution getSolution(int worldIndex, int levelIndex)
    {
        Solution solution = null;

        String key = "sdf_solution_lvl_base_" + LevelPacks.getLevelCode(worldIndex, levelIndex);

        String serial = solutionPrefs.getString(key, null);

        if(serial != null)
        {
            solution = Solution.parse(serial);
        }

        return solution;
    }

    /**
     * A null solution is ignored. A Solution with no moves serializes to null, and putting a null
     * string removes the key in SharedPreferences, so hasSolution then reports false.
     */
    public void saveSolution(int worldIndex, int levelIndex, Solution solution)
    {
        if(solution != null)
        {
            String key = "sdf_solution_lvl_base_" + LevelPacks.getLevelCode(worldIndex, levelIndex);

            String serial = solution.serialize();

            solutionEditor.putString(key, serial);

            solutionEditor.commit();
        }
    }

    public boolean isFirstLevelLocked(int worldIndex)
    {
        return isLevelLocked(worldIndex, 0);
    }

    /**
     * Checks only that a string is present; it is not parsed.
     */
    public boolean hasSolution(int worldIndex, int levelIndex)
    {
        String key = "sdf_solution_lvl_base_" + LevelPacks.getLevelCode(worldIndex, levelIndex);

        String serial = solutionPrefs.getString(key, null);

        return serial != null;
    }

    // Sets the lock state of the first five levels of the world to 1, which opens them
    public void unlockWorld(int worldIndex)
    {
        // Acts only while level 0 still reads as locked, so a repeat call writes nothing.
        if(isFirstLevelLocked(worldIndex))
        {
            // Always opens exactly levels 0 to 4, however many levels the world has.
            for(int i = 0; i < 5; i++)
            {
                String key = "blocks_keyss_lock_state_id_" + LevelPacks.getLevelCode(worldIndex, i);

                lockEditor.putInt(key, 1);
            }

            lockEditor.commit();
        }
    }

    public boolean isLevelLocked(int worldIndex, int levelIndex)
    {
        String key = "blocks_keyss_lock_state_id_" + LevelPacks.getLevelCode(worldIndex, levelIndex);

        // A missing key counts as locked; any stored value other than 0 counts as open.
        return lockPrefs.getInt(key, 0) == 0;
    }

    /**
     * Writes only when the stored value is not already 1, so a level that is open already costs no
     * commit; any other stored value, including 0, is replaced by 1.
     */
    public void unlockLevel(int worldIndex, int levelIndex)
    {
        String key = "blocks_keyss_lock_state_id_" + LevelPacks.getLevelCode(worldIndex, levelIndex);

        int val = lockPrefs.getInt(key, 0);

        if(val != 1)
        {
            lockEditor.putInt(key, 1);

            lockEditor.commit();
        }
    }
}
