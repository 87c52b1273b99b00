package prirefen.rt6620;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

/**
 * Plays the loaded short sounds: beeps (keys 3-5) for the chair's buzzer and the click (key 6)
 * for taps, each kind switched on and off separately, at the music stream's volume.
 */
public class SoundManager {
    private static final int CLICK_KEY = 6;

    public volatile SoundPool mSoundPool;
    public SparseArray<Integer> soundIdArray = new SparseArray<Integer>();
    public int soundPlayCount;

    private boolean soundEnable, beepEnable;
    private int streamVolume, maxVolume;

    public void init(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    public void playSound(int key) {
        if (beepEnable) {
            play(key);
        }
    }

    public void playClick() {
        if (soundEnable) {
            play(CLICK_KEY);
        }
    }

    /** Plays nothing before init or for a key not loaded (yet). */
    private void play(int key) {
        SoundPool pool = mSoundPool;
        Integer id = soundIdArray.get(key);
        if (pool != null && id != null) {
            float volume = (float) streamVolume / maxVolume;
            pool.play(id, volume, volume, 1, 0, 1f);
        }
    }

    public void setSoundEnable(boolean enable) {
        soundEnable = enable;
    }

    public void setBeepEnable(boolean enable) {
        beepEnable = enable;
    }

    public void setVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    public void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
