/*
 * Checks the about screen and the hidden music button. The about test opens the about text, then
 * taps the web button twice: once with Robolectric just recording the started intent, and once
 * with activity checking on and a browser registered for http, showing the page still opens then.
 * The music test captures the MediaPlayer the activity creates and checks that one tap starts it
 * looping and a second tap pauses it.
 */
package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

/** The about screen and the hidden music button. */
public class AboutMusicTest extends AppTest {

    @Test
    public void aboutShowsTheTextAndTheWebButtonOpensTheVendorsPage() throws Exception {
        start();
        button(R.id.about_button).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.textView_about)).getText().length() > 0);
        button(R.id.h_about_button).performClick();
        // Robolectric records started activities instead of launching them; this takes the newest
        // one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.chair-vendor.example", intent.getDataString());

        // Without the stock browser, another browser opens the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Activity checking is on from here, so startActivity fails when nothing resolves; this
        // registered browser with an http VIEW filter gives the intent a target.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        button(R.id.h_about_button).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.chair-vendor.example", intent.getDataString());
        // The intent must resolve to the registered browser.
        assertEquals(browser, intent.resolveActivity(activity.getPackageManager()));
    }

    @Test
    public void musicButtonPlaysStarInALoopAndPauses() throws Exception {
        // An array, so the lambda below can store the player.
        final MediaPlayer[] created = new MediaPlayer[1];
        // Keeps the player created inside the activity, which the test can't reach otherwise.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        // Gives every data source 3000 ms of media and no preparation delay, so the shadow player
        // can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        start();
        XButton music = button(R.id.music_play_button);
        music.performClick();
        // The first tap starts playback with looping on.
        assertTrue(created[0].isPlaying());
        assertTrue(created[0].isLooping());
        music.performClick();
        // The second tap on the same button stops it.
        assertFalse(created[0].isPlaying());
    }
}
