/*
 * Covers the settings toggles that are stored and read back at the next start, the click and
 * buzzer sounds, and the hint and power mask driven by the activity's timer. Sounds are checked on
 * a SoundPool shadow registered through @Config. Its load override records the pool and the
 * loading thread, and sounds() waits for that thread so every load has finished before playbacks
 * are counted. Beep timing is driven by setting myTimer.soundPlayPast before each tick.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings that persist, the sounds, and the hint and masks the tick shows.
 */
@Config(shadows = SettingsSoundTest.LoadedPool.class)
public class SettingsSoundTest extends AppTest {

    /** Robolectric's SoundPool shadow that also keeps the last pool sounds were loaded into. */
    @Implements(SoundPool.class)
    public static class LoadedPool extends ShadowSoundPool {
        /**
         * Static and volatile because load runs on the activity's sound thread while the test
         * thread reads these fields.
         */
        static volatile ShadowSoundPool pool;
        static volatile Thread loader;

        @Override
        @Implementation
        protected int load(Context context, int resId, int priority) {
            pool = this;
            loader = Thread.currentThread();
            return super.load(context, resId, priority);
        }
    }

    @Before
    public void noPoolYet() {
        // Clears a loader left by an earlier test, so sounds() waits for this activity's pool.
        LoadedPool.loader = null;
    }

    /** The pool of the activity just started, once its sound thread has loaded all sounds. */
    static ShadowSoundPool sounds() throws InterruptedException {
        // Waits up to 3 s for the first load, then joins the thread so the remaining loads finish;
        // clearing loader lets a second start in the same test wait again.
        for (int i = 0; i < 300 && LoadedPool.loader == null; i++) {
            Thread.sleep(10);
        }
        LoadedPool.loader.join(3000);
        LoadedPool.loader = null;
        return LoadedPool.pool;
    }

    boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    void buzz(int mode) {
        BluetoothTransfer state = running();
        state.nBuzzerMode = mode;
        chair.sendReport(state);
    }

    void step(int soundPlayPast) {
        // How long the timer counts as passed since the last beep, set just before one tick.
        activity.myTimer.soundPlayPast = soundPlayPast;
        tick(1);
    }

    static int plays(ShadowSoundPool pool, int raw) {
        return pool.getResourcePlaybacks(raw).size();
    }

    @Test
    public void togglesAreStoredAndAppliedAtTheNextStart() throws Exception {
        start();
        ShadowSoundPool pool = sounds();
        assertTrue(keepsScreenOn());
        tap(R.id.s_click_sound_button);
        // The first tap turns clicks off, so the second tap is silent and turns them back on; the
        // two taps leave the setting as it was.
        tap(R.id.s_click_sound_button);
        assertEquals("the click is off for the second tap", 1, plays(pool, R.raw.b4));
        tap(R.id.s_prompt_button);
        tap(R.id.allways_on_button);
        assertFalse(keepsScreenOn());
        // The activity is destroyed and a new one started, so the toggles below must come from
        // storage.
        controller.pause().stop().destroy();

        start();
        pool = sounds();
        assertEquals(1, button(R.id.s_click_sound_button).value);
        assertEquals(0, button(R.id.s_prompt_button).value);
        assertEquals(0, button(R.id.allways_on_button).value);
        assertFalse(keepsScreenOn());
        tap(R.id.s_back_button);
        assertTrue(pool.wasResourcePlayed(R.raw.b4));
        connect(running());
        // Beeps stay off because the prompt setting was stored as 0.
        buzz(3);
        step(0);
        assertFalse("beeps off", pool.wasResourcePlayed(R.raw.b3));
    }

    @Test
    public void aStoredValueThatIsNoNumberLeavesTheRestAtDefaults() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Values are read in order and reading stops at the non-number with the load error. The
        // click setting before it applies (0), while the beep and always-on settings after it keep
        // their defaults of 1, ignoring the stored 0.
        db.insertSingle("clickSound", "0");
        db.insertSingle("beepSound", "x");
        db.insertSingle("alwaysOn", "0");
        start();
        assertEquals(activity.getString(R.string.can_not_load_data),
                ShadowToast.getTextOfLatestToast());
        assertEquals("read before the bad value", 0, button(R.id.s_click_sound_button).value);
        assertEquals(1, button(R.id.s_prompt_button).value);
        assertEquals(1, button(R.id.allways_on_button).value);
        assertTrue(keepsScreenOn());
    }

    @Test
    public void buzzerModesPlayTheirBeepsOnTheHandlersTicks() throws Exception {
        start();
        ShadowSoundPool pool = sounds();
        connect(running());
        buzz(3);
        // Mode 3 plays b3 once over two ticks with no time passed.
        step(0);
        step(0);
        assertEquals(1, plays(pool, R.raw.b3));

        buzz(1);
        step(0);
        // Mode 1 gives two b1 plays: the second only once more than beepShortInterval has passed,
        // and a further step past it plays no third.
        step(MyTimer.beepShortInterval);
        assertEquals("second beep not before the short interval", 1, plays(pool, R.raw.b1));
        step(MyTimer.beepShortInterval + 1);
        step(MyTimer.beepShortInterval + 1);
        assertEquals(2, plays(pool, R.raw.b1));

        // The next request plays at once.
        buzz(1);
        step(0);
        assertEquals(3, plays(pool, R.raw.b1));
        step(MyTimer.beepShortInterval + 1);
        // Mode 2 likewise gives b2 twice.
        buzz(2);
        step(0);
        step(MyTimer.beepShortInterval + 1);
        assertEquals(2, plays(pool, R.raw.b2));

        // Turning beeps off silences mode 3, so b3 stays at its one play.
        tap(R.id.s_prompt_button);
        buzz(3);
        step(0);
        assertEquals("beeps off", 1, plays(pool, R.raw.b3));
    }

    @Test
    public void tapsClickAtTheVolumeReadOnTheTickAfterAVolumeKey() throws Exception {
        start();
        ShadowSoundPool pool = sounds();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The click volume is the music stream's level divided by its maximum.
        float before = am.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Setting the level to 3 and ticking is not enough on its own; the next click still uses
        // the earlier level.
        tick(1);
        tap(R.id.s_back_button);
        // onKeyDown returns false for volume up, leaving the key to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        tap(R.id.s_back_button);
        // Only the tick after the volume key reads the new level, so the third click plays at
        // 3/max.
        tick(1);
        tap(R.id.s_back_button);
        List<ShadowSoundPool.Playback> clicks = pool.getResourcePlaybacks(R.raw.b4);
        assertEquals(3, clicks.size());
        assertEquals(before, clicks.get(0).leftVolume, 1e-6);
        assertEquals("not before the tick", before, clicks.get(1).leftVolume, 1e-6);
        assertEquals(3 / max, clicks.get(2).leftVolume, 1e-6);
    }

    @Test
    public void hintAndPowerMaskFollowTheRunningTimer() throws Exception {
        // The activity is built here directly, so its own timer thread drives the ticks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TextView hint = activity.findViewById(R.id.hint_text);
        waitFor(hint, View.INVISIBLE);
        // Before the hint shows, the timer count is under 10 and the power mask is visible; from a
        // count of 10 the connect hint shows.
        assertTrue(activity.myTimer.timeCount < 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.power_mask_view).getVisibility());
        waitFor(hint, View.VISIBLE);
        assertTrue(activity.myTimer.timeCount >= 10);
        assertEquals(activity.getString(R.string.can_connect), hint.getText().toString());
        // The timer thread is told to stop and is joined, so it does not outlive the test.
        activity.myTimer.isRunningFlg = false;
        activity.myTimer.join();
    }

    /** Lets the timer run, handling its ticks, until the view has this visibility (up to 5 s). */
    static void waitFor(View view, int visibility) throws InterruptedException {
        // 250 steps of 20 ms make the 5 s limit, and each step runs what the timer queued on the
        // main looper.
        for (int i = 0; i < 250 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(visibility, view.getVisibility());
    }
}
