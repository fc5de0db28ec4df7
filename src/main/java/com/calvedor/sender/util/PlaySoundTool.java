/*
 * Plays a short sound on the alarm stream, either the app's notification sound or a given raw
 * resource. Each call releases any earlier SoundPool, builds a new one, loads the sound and starts
 * it from the load-complete listener, because a sample can be played only after SoundPool has
 * loaded it.
 */
package com.calvedor.sender.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calvedor.sender.R;

public class PlaySoundTool {
    static SoundPool soundPool;
    static int dingdong;

    public static void play(Context context) {
        // Each call releases the previous SoundPool, then builds a new one and overwrites the
        // static fields used by the listener.
        if (soundPool != null) {
            soundPool.release();
        }
        // At most three streams play at once, all on the alarm volume stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_ALARM, 100);
        dingdong = soundPool.load(context, R.raw.noti, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool sound, int sampleId,
                                       int status) {
                // Plays at full left and right volume, with priority 0, no looping and normal rate
                // 1.
                soundPool.play(dingdong, 1, 1, 0, 0, 1);

            }
        });
    }

    public static void play(Context context, int music) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(3, AudioManager.STREAM_ALARM, 100);
        // Same steps as play(Context), but loads the raw resource id that is passed in as music.
        dingdong = soundPool.load(context, music, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool sound, int sampleId,
                                       int status) {
                soundPool.play(dingdong, 1, 1, 0, 0, 1);

            }
        });
    }
}
