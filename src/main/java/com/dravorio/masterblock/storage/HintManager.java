/*
 * Stores a global hint balance and a per-level count of hints used in one private
 * SharedPreferences file, through a lazily created shared instance. The static getHintTier and
 * getHintPattern compute how many hints a level with a given block count allows and in which order
 * block numbers are revealed. getRemainingHints subtracts the stored used count, clamped by
 * getUsedHints, from that tier. addAvailableHint and useHint read the balance through
 * getAvailableCount, change it by one and commit it. isValidLevel checks a level's global number
 * against a fixed list.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravorio.masterblock.levels.LevelPacks;

public class HintManager
{
    /**
     * Created on the first getInstance call and kept afterwards, so the Context from that first
     * call is the one every later caller uses.
     */
    private static HintManager instance;

    private Context context;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    /**
     * One editor is created here and reused by every write, each of which ends with a synchronous
     * commit.
     */
    private HintManager(Context context)
    {
        this.context = context;

        preferences = this.context.getSharedPreferences("qhh_name_blocks_hints_util", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    public static HintManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new HintManager(context);
        }

        return instance;
    }

    /**
     * Counts up to 3 are returned unchanged (a negative count too), 4 to 7 give 3, 8 and 9 give 4,
     * and 10 or more give 5; the last test is always true when reached.
     */
    private static int getHintTier(int blockCount)
    {
        int toReturn = 0;

        if(blockCount <= 3)
        {
            toReturn = blockCount;
        }
        else if(blockCount <= 7)
        {
            toReturn = 3;
        }
        else if(blockCount <= 9)
        {
            toReturn = 4;
        }
        else if(blockCount >= 10)
        {
            toReturn = 5;
        }

        return toReturn;
    }

    /**
     * Array length always equals the tier, so each branch must fill exactly that many slots.
     * Negative input gives null and 0 gives an empty array. Entries are distinct, lie between 1
     * and blockCount, and every count from 10 up shares one pattern.
     */
    public static int[] getHintPattern(int blockCount)
    {
        // Stays null when blockCount is negative, since no array is built then.
        int[] hints = null;

        if(blockCount >= 0)
        {
            int size = getHintTier(blockCount);

            hints = new int[size];

            // For counts 0 to 3 the pattern is simply 1 up to blockCount, e.g. 3 gives {1, 2, 3}
            // and 0 gives an empty array.
            if(blockCount <= 3)
            {
                for(int i = 0; i < size; i++)
                {
                    hints[i] = i + 1;
                }
            }
            else if(blockCount == 4)
            {
                hints[0] = 3;

                hints[1] = 1;

                hints[2] = 4;
            }
            else if(blockCount == 5)
            {
                hints[0] = 5;

                hints[1] = 2;

                hints[2] = 4;
            }
            else if(blockCount == 6)
            {
                hints[0] = 5;

                hints[1] = 1;

                hints[2] = 3;
            }
            else if(blockCount == 7)
            {
                hints[0] = 4;

                hints[1] = 2;

                hints[2] = 7;
            }
            else if(blockCount == 8)
            {
                hints[0] = 5;

                hints[1] = 2;

                hints[2] = 7;

                hints[3] = 3;
            }
            else if(blockCount == 9)
            {
                hints[0] = 4;

                hints[1] = 9;

                hints[2] = 7;

                hints[3] = 5;
            }
            else if(blockCount >= 10)
            {
                hints[0] = 4;

                hints[1] = 10;

                hints[2] = 6;

                hints[3] = 2;

                hints[4] = 8;
            }
        }

        return hints;
    }

    /**
     * Reads the balance, which defaults to 30 when nothing is stored, adds one and commits; on a
     * fresh install the first call stores 31.
     */
    public void addAvailableHint()
    {
        int current = getAvailableCount();

        current++;

        editor.putInt("qhh_total_available_count", current);

        editor.commit();
    }

    /**
     * The count is stored exactly as given; clamping to the tier happens only when it is read
     * back.
     */
    public void saveUsedHints(int worldId, int levelId, int usedHints)
    {
        // The key must be spelled exactly as in getUsedHints, or saved progress reads back as
        // 0.
        editor.putInt("qhh_unqiue_lvl_id_" + LevelPacks.getLevelCode(worldId, levelId), usedHints);

        editor.commit();
    }

    // Maps the level to a global 1-based number and checks it against the fixed list
    public boolean isValidLevel(int worldId, int levelId)
    {
        int offset = 0;

        boolean valid = false;

        int[] hintLevelSequence = new int[]{3, 9, 18, 28, 36, 46, 55, 70, 83, 98, 110, 118, 128, 143, 154, 165, 175, 189,
        199, 207, 222, 236, 247, 259, 274, 283, 291, 304, 312, 325, 336, 346, 356, 369, 379, 391, 403, 411, 420, 430,
        442, 456, 470, 478, 492, 503, 516, 528, 542, 551, 562, 571, 579, 589, 602, 610, 625, 638, 652, 664, 674, 684,
        696, 706, 715, 725, 734, 743, 752, 760, 770, 778, 790, 798, 812, 822, 835, 846, 855, 868, 883, 894, 905, 914,
        925, 939, 950, 964, 978, 993, 1003, 1012, 1027, 1042, 1054, 1065, 1077, 1088, 1103, 1113, 1127, 1139, 1153,
        1167, 1178, 1186, 1198, 1212, 1223, 1231, 1240, 1254, 1267, 1279, 1290, 1300, 1309, 1324, 1334, 1344, 1355,
        1366, 1381, 1389, 1401, 1411, 1419, 1433, 1448, 1463, 1472, 1482, 1495};

        // Worlds 0 to 3 map to offsets 0, 150, 350 and 550; any other world id returns false
        // before the list is searched.
        switch(worldId)
        {
            case 0:

            {
                offset = 0;
            }

            break;

            case 1:

            {
                offset = 150;
            }

            break;

            case 2:

            {
                offset = 350;
            }

            break;

            case 3:

            {
                offset = 550;
            }

            break;

            default:

            {
                return false;
            }
        }

        // Adding 1 turns the 0-based levelId into the 1-based numbers in the list, e.g. world 0,
        // level 2 gives 3, which is listed, while world 1, level 9 gives 160, which is not.
        int levelIndex = offset + levelId + 1;

        for(int hintLevelIndex : hintLevelSequence)
        {
            if(levelIndex == hintLevelIndex)
            {
                valid = true;

                break;
            }
        }

        return valid;
    }

    public int getUsedHints(int worldId, int levelId, int blockCount)
    {
        // Clamped to the tier so getRemainingHints never goes below zero; e.g. blockCount 8
        // gives tier 4, and a stored 6 reads as 4.
        int usedHints = preferences.getInt("qhh_unqiue_lvl_id_" + LevelPacks.getLevelCode(worldId, levelId), 0);

        int tier = getHintTier(blockCount);

        if(usedHints > tier)
        {
            usedHints = tier;
        }

        return usedHints;
    }

    /**
     * Does nothing when the balance is zero or less, so this method never stores a value below
     * zero.
     */
    public void useHint()
    {
        if(getAvailableCount() > 0)
        {
            int available = getAvailableCount() - 1;

            editor.putInt("qhh_total_available_count", available);

            editor.commit();
        }
    }

    public int getAvailableCount()
    {
        // The default of 30 means a fresh install starts with 30 hints without anything being
        // written.
        return preferences.getInt("qhh_total_available_count", 30);
    }

    public int getRemainingHints(int worldId, int levelId, int blockCount)
    {
        int tier = getHintTier(blockCount);

        int usedHints = getUsedHints(worldId, levelId, blockCount);

        // For example blockCount 5 gives tier 3, and a stored count of 1 leaves 2 remaining.
        return tier - usedHints;
    }
}
