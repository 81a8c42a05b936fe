/*
 * Plays a media file through GraphicsMovieView under Robolectric's media player and checks that
 * the activity finishes after playback ends, then runs the debug draw of the safe frame against
 * the test GL object. The movie test calls the surface callback by hand, sends a zero-size video
 * report and advances the clock past the half-second length.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.dorrovo.qrevenge.GameHost;
import com.dorrovo.qrevenge.QRevengeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

    @Test
    public void movieViewPlaysAMediaFileAndFinishesWhenDone() throws Exception {
        QRevengeActivity activity = GameHost.launch();
        File movie = new File(activity.getFilesDir(), "intro.mp4");
        // Only the file's existence matters; its four bytes are never read as video.
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 24});
        Uri uri = Uri.fromFile(movie);
        // Robolectric's MediaPlayer plays what it is told the file holds: half a second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(500, 0));
        GraphicsMovieView view = new GraphicsMovieView(activity);
        activity.setContentView(view);
        view.setMediaPath(uri.toString());
        // Robolectric creates no real surface, so surfaceCreated is called directly; after idling,
        // the view is playing.
        view.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        assertEquals(500, view.getDuration());
        // An audio-only file reports a 0 x 0 video size.
        view.mOnVideoSizeChangedListener.onVideoSizeChanged(new MediaPlayer(), 0, 0);
        // Moving the clock one second passes the 500 ms length, and after that the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugDrawDrawsTheSafeFrame() throws Exception {
        GameHost.launch();
        GLESDebugDraw draw = new GLESDebugDraw(GameHost.GL);
        draw.drawSafeFrame(GameHost.GL);
        // The test passes as long as drawing and close throw nothing.
        draw.close();
    }
}
