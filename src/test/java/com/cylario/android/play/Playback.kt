package com.cylario.android.play

import android.content.ComponentName
import android.content.Intent
import android.media.AudioTrack
import android.os.Looper
import android.os.SystemClock
import app.constant.AppConstants
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.MusicPause
import com.cylario.android.bean.PlayInfoBean
import com.cylario.android.music.MusicService
import com.cylario.android.music.MusicServiceHelper
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The sound device behind the players' AudioTracks: Robolectric's track counts every frame written
 * as played at once, so a player would be through any audio in no time. Here a playing track plays
 * its frames at their sample rate as the clock moves on.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var played = 0L
    private var at = 0L

    @Implementation
    override fun play() {
        super.play()
        at = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
            played = minOf(played + (now - at) * track.sampleRate / 1000, super.getPlaybackHeadPosition().toLong())
        }
        at = now
        return played.toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        played = 0
    }
}

/**
 * A MusicService for the app to bind: Robolectric starts no service on bindService, it hands over
 * the binder registered for the component, here that of a service it created. The helper is a
 * process-wide singleton: one still bound to the service of a test before is let go first.
 */
fun startMusicService(): ServiceController<MusicService> {
    val app = RuntimeEnvironment.getApplication()
    MusicServiceHelper.getInstance()?.unbind(app)
    val service = Robolectric.buildService(MusicService::class.java).create()
    val binder = service.get().onBind(Intent(app, MusicService::class.java))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
    return service
}

/** Moves the clock on in 20 ms steps, letting the players' own threads keep up, until [done]. */
fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

/** Moves the clock on by [ms] the way [until] does. */
fun play(ms: Long) {
    val end = SystemClock.uptimeMillis() + ms
    until { SystemClock.uptimeMillis() >= end }
}

/** What the music service tells the screens, as "info <tag> <url>", "pause <tag>", "end <tag>". */
class Heard {
    val events = ArrayList<String>()
    val infos = ArrayList<PlayInfoBean>()
    @Subscribe fun on(e: PlayInfoBean) { infos += e; events += "info ${e.tag} ${e.currentPlayUrl}" }
    @Subscribe fun on(e: MusicPause) { events += "pause ${e.tag}" }
    @Subscribe fun on(e: MusicEnd) { events += "end ${e.tag}" }
    fun last(tag: String) = infos.lastOrNull { it.tag == tag }
    /** The events about [tag], repeats in a row told once. */
    fun told(tag: String) = events.filter { it.split(" ")[1] == tag }.let { about ->
        about.filterIndexed { i, e -> i == 0 || about[i - 1] != e }
    }
}

/** Starts a take with [start] and gives the file the recorder opened for it (the microphone's bytes go there). */
fun newTake(start: () -> Unit): File {
    val dir = RuntimeEnvironment.getApplication().cacheDir
    val before = dir.listFiles()!!.toSet()
    start()
    return dir.listFiles()!!.single { it !in before && it.name.endsWith(AppConstants.audioFileName) }
}
