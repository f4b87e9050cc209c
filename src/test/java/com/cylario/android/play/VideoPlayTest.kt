/*
 * Opens VideoPlayActivity with a url extra and drives its VideoView through Robolectric's
 * ShadowVideoView, which plays nothing. The test checks the path the screen hands the view and
 * that playback was started, then calls the prepared and completion listeners the screen
 * registered, by hand with null players. Preparing hides the progress view; completion leaves the
 * activity finishing once the main looper has run.
 */
package com.cylario.android.play

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.VideoView
import com.cylario.android.R
import com.cylario.android.activity.VideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView

/** Issue 8: the video screen plays the URL it is opened with. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp", shadows = [PacedAudioTrack::class])
class VideoPlayTest {
    @Test
    fun playsItsUrlHidesTheProgressWhenPreparedAndClosesAtTheEnd() {
        val url = "http://127.0.0.1:8321/files/report.mp4"
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity::class.java).putExtra("url", url)
        val screen = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        val video = shadowOf(screen.findViewById<VideoView>(R.id.gpVideo))
        assertEquals(url, video.videoPath)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        video.onPreparedListener.onPrepared(null)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.progress).visibility)
        video.onCompletionListener.onCompletion(null)
        // Runs what the completion listener posted before the finishing check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
