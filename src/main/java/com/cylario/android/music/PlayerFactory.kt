/*
 * Keeps one ExoPlayer per string tag in an ArrayMap, building each on first request and reusing it
 * afterwards. startPlayback turns a URL or file path into a progressive media source backed by the
 * given cache data source factory, fetches the player for the tag, then sets the source, sets
 * playWhenReady and calls prepare, in that order. Each player forwards errors and state changes,
 * together with its tag, to the one callback held in listener. releasePlayer and releaseAll
 * release players and drop them from the map, so a later getPlayer for that tag builds a fresh
 * player.
 */
package com.cylario.android.music

import android.content.Context
import android.net.Uri
import android.util.ArrayMap
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.io.File

class PlayerFactory {
    private var listener: PlaybackCallback? = null

    private val TAG = PlayerFactory::class.java.simpleName
    private val players: ArrayMap<String, ExoPlayer> = ArrayMap<String, ExoPlayer>()
    /**
     * A cached player is returned as is, so the listener below is attached only once per player.
     * For example, two calls with "default" return the same instance.
     */
    fun getPlayer(tag: String, context: Context): ExoPlayer? {
        var exp = players[tag]
        if (exp != null) {
            Log.e(TAG, "find simpleExoPlayer with tag=$tag")
            return exp
        }
        Log.e(
            TAG,
            "create new SimpleExoPlayer with tag=$tag >>>>>>>>>>>>>>>>>"
        )
        exp = ExoPlayer.Builder(context).build()
        exp.addListener(object : Player.Listener {
            // The listener field is read on every event, so a callback set after the player was
            // built still receives its events.
            override fun onPlayerError(error: PlaybackException) {
                if (listener != null) {
                    listener!!.onError(tag, error)
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (listener != null) {
                    listener!!.onStateChanged(tag, playWhenReady, playbackState)
                }
            }
        })
        val before = players.size
        Log.e(TAG, "before add new,current player_count is $before")
        players[tag] = exp
        return players[tag]
    }

    /**
     * Every call uses the tag "default", so repeated plays swap the media on one shared player
     * instead of adding new ones.
     */
    fun play(context: Context, musicUrl: String, factory: CacheDataSource.Factory?) {
        startPlayback(context, "default", musicUrl, factory)
    }

    fun startPlayback(
        context: Context,
        tag: String,
        musicUrl: String,
        factory: CacheDataSource.Factory?
    ) {
        Log.e(TAG, "startWithMediaUrl_$musicUrl")
        // Anything mentioning "http" is treated as a remote URL, everything else as a local file path
        val uri =
            if (musicUrl.contains("http")) Uri.parse(musicUrl) else Uri.fromFile(File(musicUrl))

        val mediaSource = ProgressiveMediaSource.Factory(factory!!).createMediaSource(
            MediaItem.Builder()
                .setUri(uri)
                .setTag(uri)
                .build()
        )
        // The source is set before prepare, and playWhenReady is true, so playback starts as soon
        // as preparation finishes.
        val player = getPlayer(tag, context)
        player?.setMediaSource(mediaSource)
        player?.playWhenReady = true
        player?.prepare()
    }

    fun releaseAll() {
        if (players.isEmpty()) {
            return
        }
        val before = players.size
        // The players are released while walking by index, and the map is cleared only after the
        // loop, so the indices stay valid during the walk.
        for (i in 0 until before) {
            val keyAt = players.keyAt(i)
            val valueAt = players.valueAt(i)
            valueAt.release()
            Log.e(TAG, "release Player_$keyAt")
        }
        players.clear()
    }

    fun releasePlayer(tag: String) {
        if (players.isEmpty()) {
            return
        }
        val player = players[tag]
        Log.e(
            TAG,
            "***************before release Player is null->" + (player == null)
        )
        // An unknown tag logs true for null, and the remove that follows changes nothing.
        player?.release()
        players.remove(tag)
        Log.e(TAG, "***************release Player_$tag")
    }

    /**
     * Passing null stops forwarding, and events from every player are then dropped.
     */
    fun setPlaybackCallback(callback: PlaybackCallback?) {
        listener = callback
    }

    interface PlaybackCallback {
        fun onError(tag: String, error: PlaybackException)
        fun onStateChanged(tag: String, playWhenReady: Boolean, playbackState: Int)
    }
}
