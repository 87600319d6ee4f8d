/*
 * Preloads three raw sounds into a SoundPool that can play up to three streams at once, then plays
 * each by a fixed sound id at full volume with no loop.
 */
package com.quavatro.cyvozo.business.room.roompk.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quavatro.cyvozo.R;

public class PkSoundPlayer {

    /**
     * Each id is paired by position with one load call in the constructor: first blood, tick, end.
     * Reordering the loads changes which sound each play method plays.
     */
    private static final int IDX_KILL = 1;
    private static final int IDX_COUNT_DOWN_TICK = 2;
    private static final int IDX_COUNT_DOWN_END = 3;

    private final SoundPool soundPool;

    private PkSoundPlayer(Context context){
        soundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,5);
        soundPool.load(context, R.raw.sound_pk_first_blood,1);
        soundPool.load(context,R.raw.count_down_di,1);
        soundPool.load(context,R.raw.count_down_da,1);
    }

    public static PkSoundPlayer create(Context context){
        return new PkSoundPlayer(context);
    }

    public void playCountDownTick(){
        soundPool.play(IDX_COUNT_DOWN_TICK,1,1,1,0,1f);
    }

    public void playCountDownEnd(){
        soundPool.play(IDX_COUNT_DOWN_END,1,1,1,0,1f);
    }

    public void playFirstBlood(){
        soundPool.play(IDX_KILL,1,1,1,0,1f);
    }

    /**
     * Frees the pool's native resources.
     */
    public void release(){
        soundPool.release();
    }
}
