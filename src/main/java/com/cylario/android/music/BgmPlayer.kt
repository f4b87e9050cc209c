package com.cylario.android.music

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.animation.DecelerateInterpolator
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import kotlin.math.abs

/**
 * The player is built on construction; after release() every method is a no-op.
 */
class BgmPlayer(context: Context) {
    private val tag = "BgmPlayer"

    private var player: ExoPlayer? = null

    init {
        initPlayer(context)
    }

    fun initPlayer(context: Context) {
        player = ExoPlayer.Builder(context).build()
        if (player != null) {
            player?.volume = 0.5f
        }
        player?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {}

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady)
                    Log.e(tag, "onPlayWhenReadyChanged reason=$reason")
                else
                    Log.e(tag, "暂停中")

            }

        })
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun startBgmList(list: ArrayList<String>?, factory: CacheDataSource.Factory?) {
        // A null list leaves playback untouched. An empty list still installs an empty source.
        if (list == null) return
        Log.e("MusicService", "startBgmWithUrl" + list.size)
        val bgmSrc = ConcatenatingMediaSource()
        // factory must be non-null whenever the list has entries; an empty list never dereferences
        // it.
        list.forEach { url ->
            val bgm = ProgressiveMediaSource.Factory(factory!!)
                .createMediaSource(MediaItem.Builder().setUri(Uri.parse(url)).setTag(url).build())
            bgmSrc.addMediaSource(bgm)
        }
        // The whole list loops, restarting from the first URL after the last.
        player?.repeatMode = Player.REPEAT_MODE_ALL
        player?.setMediaSource(bgmSrc)
        // Set before prepare so playback starts as soon as the first source is ready.
        player?.playWhenReady = true
        player?.prepare()
    }

    fun release() {
        player?.release()
        player = null
    }

    fun play() {
        player?.playWhenReady = true
    }

    fun setVolume(volume: Float) {
        player?.volume = volume
    }

    fun fadeVolume(start: Float, end: Float) {
        // Skip the fade when the current volume is already close to the target
        if (abs((player?.volume ?: 0f) - end) < 0.1f) return

        val animator = ValueAnimator.ofFloat(start, end)
        animator.interpolator = DecelerateInterpolator()
        animator.duration = 400
        animator.addUpdateListener { v ->
            val volume = v.animatedValue as Float
            player?.volume = volume // set volume
        }
        animator.start()
    }

    fun setPlaying(playing: Boolean) {
        player?.playWhenReady = playing
    }
}
