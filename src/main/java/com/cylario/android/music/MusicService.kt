/*
 * Plays audio in a bound service that a client drives with numbered Messenger requests. A client
 * binds, receives the binder of a messenger wrapping ClientMessageHandler, and sends requests
 * whose bundle carries a "tag" (plus "musicUrl" for a new track). Requests go either to a
 * PlayerFactory, which keys players by tag, or to a single background-music player, and both read
 * through one disk cache built in onCreate. Player events come back through the PlaybackCallback
 * methods and are forwarded by sendToClient to the messenger last taken from a request's replyTo.
 * onCreate must run before any message is handled, and onDestroy releases the players before the
 * cache they read from.
 */
package com.cylario.android.music

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import app.util.ToastHelper

import com.cylario.android.R

import java.io.File

/**
 * Implements PlaybackCallback so that onCreate can register this service with the factory through
 * setPlaybackCallback(this).
 */
class MusicService : Service(), PlayerFactory.PlaybackCallback {

    //前台通知id
    private val notificationId = 333
    /**
     * Built on first access, and onDestroy's release call counts as an access, so the player is
     * created then if no BGM message came earlier.
     */
    private val bgmPlayer by lazy {
        BgmPlayer(this@MusicService)
    }
    private val logTag: String = MusicService::class.java.simpleName
    /**
     * 音乐缓存
     */
    private var cache: SimpleCache? = null
    /**
     * 音乐缓存工厂
     */
    private var cacheFactory: CacheDataSource.Factory? = null

    /**
     * The same id is passed to the NotificationChannel and to the builder, so on Android 8.0+ the
     * notification is posted into that channel.
     */
    private val channelId = "DAYU_MUSIC_ID"
    private var playerFactory: PlayerFactory? = null
    private var serviceMessenger: Messenger? = null
    /**
     * Set from replyTo only by CLIENT_PLAY_MUSIC and CLIENT_GET_PLAY_STATE, so sendToClient sends
     * nothing until one of those requests has arrived.
     */
    private var clientMessenger: Messenger? = null
    /**
     * Records whether startForeground was called, so that onDestroy calls stopForeground only in
     * that case.
     */
    private var isForeground: Boolean = false

    /**
     * Created when the service is constructed, which happens on the main thread, so resumeRunnable
     * also runs on that thread.
     */
    private var handler: Handler? = Handler()
    private val resumeRunnable = Runnable {
        resumePendingTag()
    }
    /**
     * An empty string means no pause report is waiting; otherwise it holds the tag whose pause
     * will be reported.
     */
    private var pendingTag = ""

    /**
     * Sends the held pause and clears it, so a later run sends "" instead of repeating the tag.
     * For example, pausing "a" and waiting 100 ms gives the client CLIENT_ON_PAUSE with tag "a"
     * and leaves pendingTag as "".
     */
    private fun resumePendingTag() {
        sendToClient(CLIENT_ON_PAUSE, pendingTag)
        pendingTag = ""
    }

    /**
     * Returns null before onCreate has set serviceMessenger and after onDestroy has cleared it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        Log.e(MusicService::class.java.simpleName, "onBind")
        return serviceMessenger?.binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(logTag, "MusicService:onCreate")
        // Created first so that onBind has a binder to return; every request from the client is
        // handled by ClientMessageHandler.
        serviceMessenger = Messenger(ClientMessageHandler())
        //设置应配置缓存(如果需要)
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "com.cylario.android")
        )
        // 设置 cache 位置和缓存策略
        cache = SimpleCache(
                File((getExternalFilesDir(Environment.DIRECTORY_RINGTONES)).toString() + "/dayu"),
                LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024),
                StandaloneDatabaseProvider(this)
        )
        // On a miss, reads fall through to the default upstream factory, and the evictor drops the
        // least recently used data past 512 × 1024 × 1024 = 536,870,912 bytes. This one factory is
        // shared by the tagged players and the background player.
        cacheFactory = CacheDataSource.Factory().setCache(cache!!).setUpstreamDataSourceFactory(dataSourceFactory)
        // Registering the callback routes player errors and state changes into onError and
        // onStateChanged below.
        playerFactory = PlayerFactory()
        playerFactory?.setPlaybackCallback(this)
    }

    /**
     * Reports the failing tag as CLIENT_ON_ERROR and leaves any held pause report running.
     */
    override fun onError(tag: String, error: PlaybackException) {
        Log.e("${MusicService::class.java.simpleName}:错误", error.toString())
        ToastHelper.showToast(applicationContext, "播放错误")
        sendToClient(CLIENT_ON_ERROR, tag)
    }

    /**
     * A pause is not reported at once. It is held in pendingTag and sent as CLIENT_ON_PAUSE after
     * 100 ms. If the same tag starts playing again within that window, the report is cancelled and
     * the client never sees the short pause. A pause of another tag within the window sends the
     * held report at once.
     */
    override fun onStateChanged(tag: String, playWhenReady: Boolean, playbackState: Int) {
        if (!playWhenReady) {
            Log.e("${MusicService::class.java.simpleName}-2", "暂停中")
            handler?.removeCallbacks(resumeRunnable)
            // Example: pausing "a" at 0 ms and "b" at 50 ms sends "a" here at once, then holds "b"
            // until about 150 ms.
            if (pendingTag != "" && pendingTag != tag) resumePendingTag()
            pendingTag = tag
            handler?.postDelayed(resumeRunnable, 100)
            return
        }
        // Only a matching tag cancels the report; if "b" starts while "a" is held, the pause of
        // "a" is still sent.
        if (pendingTag == tag) {
            handler?.removeCallbacks(resumeRunnable)
            pendingTag = ""
        }
        // Only STATE_READY and STATE_ENDED reach the client; idle and buffering are only logged.
        when (playbackState) {
            Player.STATE_IDLE -> Log.e("${MusicService::class.java.simpleName}-2:", "STATE_IDLE")
            Player.STATE_BUFFERING -> Log.e("${MusicService::class.java.simpleName}-2:缓冲中", "playbackState=$playbackState")
            Player.STATE_READY -> {
                sendToClient(CLIENT_ON_READY, tag)
                Log.e("${MusicService::class.java.simpleName}-2", "正在播放中")
            }
            Player.STATE_ENDED -> {
                Log.e("${MusicService::class.java.simpleName}-2", "播放结束")
                sendToClient(CLIENT_ON_PLAY_END, tag)
            }
            else -> {
            }
        }
    }

    /**
     * 初始化前台服务的通知
     */
    fun buildNotification(title: String?): Notification? {
        //获取通知管理器
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        //适配 Android 8.0
        // 如果SDK_INT当前Android版本大于或等于8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every build; creating a channel whose id already exists keeps the settings
            // the user has changed.
            val channel = NotificationChannel(channelId, "通知", NotificationManager.IMPORTANCE_LOW)
            channel.enableLights(false)
            channel.lightColor = ContextCompat.getColor(this, R.color.main_color)
            channel.setShowBadge(true)
            channel.description = "大鱼故事运行中"
            notificationManager.createNotificationChannel(channel)
        }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        // On Android 8.0+ alerting follows the low-importance channel above, and the builder calls
        // apply to older versions.
        notificationBuilder.setContentTitle(title).setOnlyAlertOnce(true).setDefaults(NotificationCompat.DEFAULT_ALL).setWhen(System.currentTimeMillis()) //通知的时间
                .setSmallIcon(R.mipmap.icon2).setSound(null).setVibrate(null).setAutoCancel(true)
        return notificationBuilder.build()
    }

    /**
     * The inner class holds a reference to the service; the lint warning about that is silenced
     * here.
     */
    @SuppressLint("HandlerLeak")
    inner class ClientMessageHandler : Handler() {
        /**
         * Every branch that reads "tag" falls back to "" when the bundle or the key is missing. A
         * code that matches no branch is ignored.
         */
        override fun handleMessage(msg: Message) {
            val musicUrl: String
            val tag: String
            when (msg.what) {
                /**  客户端播放音乐 */
                CLIENT_PLAY_MUSIC -> {
                    Log.e(logTag, "来自客户端的消息:播放新的歌曲")
                    // Capturing replyTo here is what lets the later state and error events reach
                    // this client.
                    clientMessenger = msg.replyTo
                    val data = msg.data
                    tag = data?.getString("tag") ?: ""
                    musicUrl = data?.getString("musicUrl") ?: ""
                    playerFactory?.startPlayback(this@MusicService, tag, musicUrl, cacheFactory)
                }
                CLIENT_RESUME -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "继续播放歌曲")
                    tag = msg.data?.getString("tag") ?: ""
                    // When getPlayer returns null for the tag, nothing happens.
                    playerFactory?.getPlayer(tag, this@MusicService)?.playWhenReady = true
                }
                CLIENT_PAUSE -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "暂停歌曲")
                    tag = msg.data?.getString("tag") ?: ""
                    playerFactory?.getPlayer(tag, this@MusicService)?.playWhenReady = false
                }
                CLIENT_GET_PLAY_STATE -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "获取播放时间")
                    tag = msg.data?.getString("tag") ?: ""
                    val player = playerFactory?.getPlayer(tag, this@MusicService)
                    // True when the player is playing and also when no player is returned (null !=
                    // false). In that case the reply carries "currentPlayUrl" = "null" and 0 for
                    // both times.
                    if (player?.isPlaying != false) {
                        clientMessenger = msg.replyTo
                        //发到客户端 ，你正在播放中
                        val obtain = Message.obtain(null, CLIENT_ON_IS_PLAYING)
                        val bundle = Bundle()
                        bundle.putString("currentPlayUrl", player?.currentMediaItem?.playbackProperties?.tag.toString())
                        // For a known player, Media3 reports C.TIME_UNSET as the duration while
                        // the length is still unknown.
                        bundle.putLong("total", player?.duration ?: 0)
                        bundle.putLong("current", player?.currentPosition ?: 0)
                        bundle.putString("tag", tag)
                        obtain.data = bundle
                        clientMessenger?.send(obtain)
                    }
                }
                CLIENT_STOP_PLAY -> {
                    tag = msg.data?.getString("tag") ?: ""
                    Log.e("fmactivity2", "MusicService来自客户端的消息:release player->$tag")
                    playerFactory?.releasePlayer(tag)
                }
                // Pauses both the background player and the tagged player. CLIENT_RESUME_PLAY
                // below undoes both.
                CLIENT_SET_BGM_PAUSE -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "暂停所有")
                    bgmPlayer?.pause()
                    tag = msg.data?.getString("tag") ?: ""
                    playerFactory?.getPlayer(tag, this@MusicService)?.playWhenReady = false
                }
                CLIENT_SET_BGM_URL_LIST -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "播放背景音乐")
                    val bgmUrlList = msg.data?.getStringArrayList("bgmUrlList")
                    // Passes the list through even when the key is absent and the list is null.
                    bgmPlayer?.startBgmList(bgmUrlList, cacheFactory)
                }
                CLIENT_BGM_PAUSE -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "暂停BGM")
                    bgmPlayer?.setPlaying(false)
                }
                CLIENT_BGM_RESUME -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "恢复BGM")
                    bgmPlayer?.setPlaying(true)
                }
                CLIENT_RESUME_PLAY -> {
                    Log.e("${MusicService::class.java.simpleName}来自客户端的消息", "继续播放音乐和背景音乐")
                    bgmPlayer?.play()
                    tag = msg.data?.getString("tag") ?: ""
                    playerFactory?.getPlayer(tag, this@MusicService)?.playWhenReady = true
                }
                CLIENT_START_FOREGROUND -> {
                    Log.e("fmactivity2", "${MusicService::class.java.simpleName}来自客户端的消息:open前台服务")
                    // Uses id 333 for the notification; it stays until CLIENT_STOP_FOREGROUND
                    // arrives or the service is destroyed.
                    startForeground(notificationId, buildNotification("大鱼故事运行中"))
                    isForeground = true
                }
                CLIENT_STOP_FOREGROUND -> {
                    Log.e("fmactivity2", "${MusicService::class.java.simpleName}来自客户端的消息:close前台服务")
                    // Passing true also removes the notification.
                    stopForeground(true)
                    isForeground = false
                }
            }
        }
    }

    /**
     * 发送消息
     */
    private fun sendToClient(what: Int, tag: String) {
        // Only the tag goes in the bundle, and the message is dropped when no client messenger has
        // been captured.
        val message = Message.obtain(null, what)
        message.data = Bundle().apply {
            putString("tag", tag)
        }
        clientMessenger?.send(message)
    }

    //解绑Service
    override fun onUnbind(intent: Intent?): Boolean {
        Log.e(MusicService::class.java.simpleName, "onUnbind")
        return super.onUnbind(intent)
    }

    /**
     * The players are released before cache.release(), because they read through that cache.
     */
    override fun onDestroy() { // Remember to release the player
        super.onDestroy()
        handler = null
        if (isForeground) {
            isForeground = !isForeground
            stopForeground(true)
        }
        bgmPlayer?.release()
        playerFactory?.releaseAll()
        playerFactory = null
        clientMessenger = null
        serviceMessenger = null
        cache?.release()
        cache = null
        cacheFactory = null
        Log.e(MusicService::class.java.simpleName, "onDestroy")
    }

    /**
     * Request codes from the client are 0–4 and 13–19, and event codes sent back are 6–9 and 12.
     * All must stay distinct, because handleMessage switches on them and the client presumably
     * matches on the event values.
     */
    companion object {

        //初始化，播放新的歌曲
        const val CLIENT_PLAY_MUSIC = 0
        const val CLIENT_ON_PLAY_END = 6
        const val CLIENT_STOP_PLAY = 3
        //获取播放状态
        const val CLIENT_GET_PLAY_STATE = 4
        const val CLIENT_ON_IS_PLAYING = 7
        const val CLIENT_ON_READY = 8
        //继续播放
        const val CLIENT_RESUME = 1

        const val CLIENT_RESUME_PLAY = 15
        //暂停后通知客户端
        const val CLIENT_ON_PAUSE = 12
        //停留
        const val CLIENT_PAUSE = 2
        const val CLIENT_ON_ERROR = 9
        const val CLIENT_START_FOREGROUND = 18
        const val CLIENT_STOP_FOREGROUND = 19

        //设置背景音乐
        const val CLIENT_SET_BGM_URL_LIST = 13
        //停留背景音乐
        const val CLIENT_SET_BGM_PAUSE = 14

        const val CLIENT_BGM_PAUSE = 16

        const val CLIENT_BGM_RESUME = 17
    }
}
