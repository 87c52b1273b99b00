package prirefen.rt6620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 9 and 11: the about screen and the hidden music button. */
public class AboutMusicTest extends AppTest {

    @Test
    public void aboutShowsTheTextAndTheWebButtonOpensTheVendorsPage() throws Exception {
        start();
        button(R.id.about_button).performClick();
        assertTrue(((TextView) activity.findViewById(R.id.textView_about)).getText().length() > 0);
        button(R.id.h_about_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.chair-vendor.example", intent.getDataString());
    }

    @Test
    public void musicButtonPlaysStarInALoopAndPauses() throws Exception {
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        start();
        XButton music = button(R.id.music_play_button);
        music.performClick();
        assertTrue(created[0].isPlaying());
        assertTrue(created[0].isLooping());
        music.performClick();
        assertFalse(created[0].isPlaying());
    }
}
