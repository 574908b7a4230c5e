/*
 * Starts VideoPlayer with a VideoURL extra pointing at clip.mp4 from the test resources. It checks
 * that ExoPlayer reaches STATE_READY and plays, that the pause and play controls toggle
 * playWhenReady, and that Done finishes with RESULT_OK. Without the extra, the activity's setup
 * throws NullPointerException.
 */
package in.evletix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.evletix.activity.VideoPlayer;

/** The video player started from an intent with a local video file's URL. */
public class VideoPlayerTest extends AppTest {

    @Test
    public void playsPausesAndDoneReturnsOk() {
        // getResource looks for clip.mp4 in this class's package on the test classpath and gives
        // its URL as a string.
        String url = VideoPlayerTest.class.getResource("clip.mp4").toString();
        VideoPlayer screen = start(VideoPlayer.class, new Intent().putExtra("VideoURL", url));
        waitFor(() -> screen.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.INVISIBLE, screen.loadingProgress.getVisibility());
        assertEquals(View.VISIBLE, screen.playPauseLayout.getVisibility());
        assertTrue(screen.player.isPlaying());

        screen.findViewById(R.id.exo_pause).performClick();
        // playWhenReady changes at once on each click, whereas isPlaying would also depend on the
        // player's buffering state.
        assertFalse(screen.player.getPlayWhenReady());
        screen.findViewById(R.id.exo_play).performClick();
        assertTrue(screen.player.getPlayWhenReady());

        screen.doneButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingVideoUrlFailsTheStart() {
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(VideoPlayer.class, new Intent()).setup());
    }
}
