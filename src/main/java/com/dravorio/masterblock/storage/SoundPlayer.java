/*
 * Plays short sound resources through a SoundPool that allows 4 streams at once on the music
 * stream, at the music stream's current volume. loadSound must run for a resource before
 * playSound, since only loadSound fills the map from resource id to pool sound id. Each method
 * catches and prints exceptions instead of throwing them. After release the pool is null, so later
 * load or play calls end in the catch block.
 */
package com.dravorio.masterblock.storage;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer
{
    private SoundPool soundPool;

    private Context context;

    private AudioManager audioManager;

    private HashMap<Integer, Integer> soundIds;

    public SoundPlayer(Context context)
    {
        try
        {
            this.context = context;

            audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);

            soundIds = new HashMap<>();

            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release()
    {
        try
        {
            soundPool.release();

            soundPool = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void loadSound(int resId)
    {
        try
        {
            // SoundPool loads asynchronously, so a play right after this call may find the sample
            // not ready.
            int soundId = soundPool.load(context, resId, 1);

            soundIds.put(resId, soundId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void playSound(int resId)
    {
        try
        {
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Volume is the ratio of current to maximum music volume, e.g. 6 of 15 gives 0.4 on
            // both channels.
            float leftVolume = currentVolume / maxVolume;

            float rightVolume = leftVolume;

            int priority = 1;

            int loop = 0;

            float rate = 1.0f;

            // Unboxing a missing entry throws a NullPointerException, caught below, so playing a
            // sound that was never loaded plays nothing.
            int soundId = soundIds.get(resId);

            soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
