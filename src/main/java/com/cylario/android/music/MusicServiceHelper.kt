/*
 * Bridges the app to MusicService over Messenger IPC, turning numbered MusicActionBean actions
 * into messages tagged by the action's tag. startAction stores the action and, if no service
 * Messenger exists yet, binds first so that onServiceConnected can dispatch it. Otherwise it
 * dispatches at once. Two per-tag maps remember the last URL and progress flag, and they decide
 * between resuming and starting anew. After the service reports ready, a 40 ms timer polls the
 * play state. ServiceMessageHandler turns the replies into EventBus events, updates
 * AppConstants.playingUrl and stops the polling.
 */
package com.cylario.android.music

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.MusicPause
import com.cylario.android.bean.PlayInfoBean
import app.constant.AppConstants
import org.greenrobot.eventbus.EventBus

class MusicServiceHelper {

    /**
     * Background-music list last built by prepareUrlList and sent to the service; it is a
     * single-item list when the action carries a musicUrl.
     */
    var bgmUrls: ArrayList<String>? = null

    private var serviceMessenger: Messenger? = null
    private var currentAction: MusicActionBean? = null
    /**
     * Last URL started for each tag. playOrResume and resumeOrPlayNew use it to choose between
     * CLIENT_RESUME and a fresh play, and playNew reads the URL to send from here.
     */
    private val tagToUrl: ArrayMap<String, String?> = ArrayMap()
    /**
     * Per-tag needUpdateTime from the last playOrResume. Only an explicit false stops polling
     * after the first progress reply; a missing entry (null) keeps it running.
     */
    private val tagNeedUpdateTime: ArrayMap<String, Boolean?> = ArrayMap()

    private val TAG = "MusicServiceHelper"

    /**
     * Read by onTick on every tick; setting it false makes the next tick cancel the timer.
     */
    var timerRunning = false
    private var serviceConnection: ServiceConnection? = null
    var progressTimer: CountDownTimer? = null
    private var replyMessenger: Messenger? = null

    /**
     * 处于[bindService]过程中
     */
    private var binding = false

    // true when the service was bound in advance, so no action is dispatched on connect
    private var initialized = false

    /**
     * Built in the constructor, so the no-argument Handler inside ServiceMessageHandler attaches
     * to the creating thread's Looper, and that thread must have one.
     */
    init {
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                Log.e(TAG, "onServiceConnected")
                // currentAction was stored by startAction before binding, so dispatchAction below
                // acts on the request that caused the bind.
                serviceMessenger = Messenger(binder)
                binding = false
                Log.e(TAG, "服务已连接")
                if (!initialized) {
                    Log.e(TAG, "服务已连接2,开始doaction")
                    dispatchAction()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                Log.e(TAG, "onServiceDisconnected")
                // With the Messenger cleared, the next startAction binds again instead of sending
                // into the dead connection.
                serviceMessenger = null
                binding = false
            }
        }

        // Acts as an endless 40 ms poll: 99999999 ms is about 27.8 hours, and onFinish restarts
        // it. onTick ends it once timerRunning is false.
        progressTimer = object : CountDownTimer(99999999, 40) {
            override fun onFinish() {
                timerRunning = true
                progressTimer?.start()
            }

            override fun onTick(millisUntilFinished: Long) {
                if (!timerRunning) {
                    cancel()
                    return
                }
                // Asks the service for the state of the current tag. The reply goes to
                // replyMessenger and arrives as CLIENT_ON_IS_PLAYING in ServiceMessageHandler.
                val msg: Message = Message.obtain(null, MusicService.CLIENT_GET_PLAY_STATE)
                msg.replyTo = replyMessenger
                msg.data = Bundle().also {
                    it.putString("tag", currentAction?.tag)
                }
                serviceMessenger?.send(msg)
            }
        }

        replyMessenger = Messenger(ServiceMessageHandler(this))
        binding = false
        // Marks a fresh helper as not waiting to dispatch. startAction clears it before its own
        // bind.
        initialized = true
    }

    fun startAction(mContext: Context, musicActionBean: MusicActionBean) {
        // An action arriving while a bind is pending, including one started by preBindService, is
        // dropped, not queued.
        if (binding) {
            Log.e(TAG, ">>>>>>>isDoInitServerMessenger>>>>>>>>>>>>>>>")
            return
        }
        currentAction = musicActionBean
        Log.e(TAG, "get action _>" + musicActionBean.action + " ，tag =" + musicActionBean.tag)
        if (serviceMessenger == null) {
            binding = true
            // Lets onServiceConnected dispatch the stored action once the bind completes.
            initialized = false
            Log.e(TAG, "bind service++++++++++++")
            serviceConnection?.let {
                val intent = Intent(mContext, MusicService::class.java)
                mContext.bindService(intent, it, Context.BIND_AUTO_CREATE)
            }
        } else {
            Log.e(TAG, "find service-------------")
            dispatchAction()
        }
    }

    // action codes of MusicActionBean
    private fun dispatchAction() {
        when (currentAction?.action) {
            0 -> playOrResume()
            1 -> pausePlay()
            4 -> stopPlaying()
            2 -> resumeOrPlayNew()
            5 -> prepareUrlList()
            6 -> pausePlayAndBgm()
            7 -> {
                resumePlayAndBgm()
            }
            9 -> pauseBgm()
            10 -> resumeBgm()
            18 -> {
                startForeground()
            }
            19 -> {
                stopForeground()
            }
            else -> {}
        }
    }


    private fun prepareUrlList() {
        // A non-empty single musicUrl takes priority over musicUrlList. Example: musicUrl "a" with
        // a list of three gives ["a"]. When musicUrl is empty, the list is sent as is, even if
        // null.
        bgmUrls = if (!TextUtils.isEmpty(currentAction?.musicUrl)) {
            val arrayList: ArrayList<String> = ArrayList()
            val current = currentAction?.musicUrl ?: ""
            arrayList.add(current)
            arrayList
        } else {
            currentAction?.musicUrlList
        }
        sendBgmList()
    }

    private fun sendBgmList() {
        Log.e("sjdflkjskldsf", "onPageSelected playBgm")
        val msg: Message = Message.obtain(null, MusicService.CLIENT_SET_BGM_URL_LIST)
        val arg = Bundle()
        arg.putStringArrayList("bgmUrlList", bgmUrls)
        msg.data = arg
        // Like every send here, this is skipped silently when serviceMessenger is null, so nothing
        // is sent while unbound.
        serviceMessenger?.send(msg)
    }

    private fun playOrResume() {
        AudioHelper.requestFocus()
        val action = currentAction
        val tag = action?.tag ?: ""
        val url = tagToUrl[tag]
        Log.e(TAG, "show last->$url")
        // Resumes only when the tag's recorded URL equals the action's URL. Example: tag "t"
        // recorded "x.mp3" and action URL "x.mp3" give CLIENT_RESUME. An action URL of "y.mp3"
        // records "y.mp3" and plays it anew.
        if (url != null) {
            if (url == action?.musicUrl) {
                Log.e(TAG, "resume play")
                val msg: Message = Message.obtain(null, MusicService.CLIENT_RESUME)
                val arg = Bundle()
                arg.putString("tag", tag)
                msg.data = arg
                serviceMessenger?.send(msg)
                return
            }
        }
        Log.e(TAG, "playNew")
        // Must be recorded before playNew, which takes the URL from tagToUrl rather than from the
        // action.
        tagToUrl[tag] = action?.musicUrl
        tagNeedUpdateTime[tag] = action?.needUpdateTime
        playNew()
    }

    private fun resumeOrPlayNew() {
        AudioHelper.requestFocus()
        val action = currentAction
        val tag = action?.tag ?: ""
        val url = tagToUrl[tag]
        // Resumes whenever a URL is recorded for the tag, whatever URL the action carries; otherwise
        // the action's URL is recorded and played anew.
        if (url != null) {
            val msg: Message = Message.obtain(null, MusicService.CLIENT_RESUME)
            val arg = Bundle()
            arg.putString("tag", tag)
            msg.data = arg
            serviceMessenger?.send(msg)
        } else {
            Log.e("*******qwe*****", "playNew")
            tagToUrl[tag] = action?.musicUrl
            playNew()
        }
    }

    private fun doNothing() {}

    private fun playNew() {
        val action = currentAction
        val tag = action?.tag ?: ""
        val msg: Message = Message.obtain(null, MusicService.CLIENT_PLAY_MUSIC)
        // The reply Messenger lets the service answer with CLIENT_ON_READY, which starts progress
        // polling.
        msg.replyTo = replyMessenger
        val arg = Bundle()
        arg.putString("musicUrl", tagToUrl[tag])
        arg.putString("tag", tag)
        msg.data = arg
        serviceMessenger?.send(msg)
    }

    private fun pausePlay() {
        Log.e(TAG, "pause play")
        val msg: Message = Message.obtain(null, MusicService.CLIENT_PAUSE)
        val arg = Bundle()
        val tag = currentAction?.tag ?: ""
        arg.putString("tag", tag)
        msg.data = arg
        serviceMessenger?.send(msg)
    }

    private fun pausePlayAndBgm() {
        val msg: Message = Message.obtain(null, MusicService.CLIENT_SET_BGM_PAUSE)
        val arg = Bundle()
        val tag = currentAction?.tag ?: ""
        arg.putString("tag", tag)
        msg.data = arg
        serviceMessenger?.send(msg)
    }

    private fun stopPlaying() {
        val tag = currentAction?.tag ?: ""
        // Forgetting the tag makes the next play action for it start anew instead of resuming.
        tagToUrl.remove(tag)
        tagNeedUpdateTime.remove(tag)
        val message = Message.obtain(null, MusicService.CLIENT_STOP_PLAY)
        val arg = Bundle()
        arg.putString("tag", tag)
        message.data = arg
        serviceMessenger?.send(message)
    }

    private fun resumePlayAndBgm() {
        AudioHelper.requestFocus()
        val message = Message.obtain(null, MusicService.CLIENT_RESUME_PLAY)
        val arg = Bundle()
        val tag = currentAction?.tag ?: ""
        arg.putString("tag", tag)
        message.data = arg
        serviceMessenger?.send(message)
    }

    private fun pauseBgm() {
        // Carries no tag, unlike the play and pause messages.
        val msg: Message = Message.obtain(null, MusicService.CLIENT_BGM_PAUSE)
        serviceMessenger?.send(msg)
    }

    private fun resumeBgm() {
        val msg: Message = Message.obtain(null, MusicService.CLIENT_BGM_RESUME)
        serviceMessenger?.send(msg)
    }

    private fun sendBundleCommand() {
        val msg: Message = Message.obtain(null, MusicService.CLIENT_BGM_PAUSE)
        val arg = Bundle()
        msg.data = arg
        serviceMessenger?.send(msg)
    }

    private fun startForeground() {
        val msg: Message = Message.obtain(null, MusicService.CLIENT_START_FOREGROUND)
        // Passes replyMessenger so the service can reply to this client, unlike the
        // background-music messages.
        msg.replyTo = replyMessenger
        serviceMessenger?.send(msg)
    }

    private fun stopForeground() {
        val msg: Message = Message.obtain(null, MusicService.CLIENT_STOP_FOREGROUND)
        msg.replyTo = replyMessenger
        serviceMessenger?.send(msg)
    }

    /**
     * Binds ahead of time without dispatching anything on connect. If already connected, it only
     * sets initialized.
     */
    fun preBindService(mContext: Context) {
        if (binding) {
            Log.e(TAG, ">>>>>>>isDoInitServerMessenger>>>>>>>>>>>>>>>")
            return
        }
        initialized = true
        if (serviceMessenger == null) {
            binding = true
            Log.e(TAG, "pre bind service++++++++++++")
            serviceConnection?.let {
                val intent = Intent(mContext, MusicService::class.java)
                mContext.bindService(intent, it, Context.BIND_AUTO_CREATE)
            }
        }
    }

    fun unbind(context: Context) {
        // Does nothing unless connected or a bind is pending; a pending bind is cancelled here.
        if (serviceMessenger != null || binding) {
            serviceMessenger = null
            replyMessenger = null
            progressTimer?.cancel()
            timerRunning = false
            binding = false
            try {
                serviceConnection?.let { context.unbindService(it) }
            } catch (e: Exception) {
                Log.e("unbindService", e.toString())
            }
            serviceConnection = null
            tagToUrl.clear()
            tagNeedUpdateTime.clear()
            instance = null
            Log.e("MusicService", "MusicService unbind")
        }
    }


    companion object {
        private var instance: MusicServiceHelper? = null

        /**
         * Creates the helper on first use, and again after unbind has cleared instance.
         */
        fun getInstance(): MusicServiceHelper? {
            if (instance == null) {
                instance = MusicServiceHelper()
            }
            return instance
        }
    }

    private fun runCallback(callback: () -> Unit) {
        callback()
    }

    /**
     * Receives the service's replies on the creating thread's Looper and reaches back into the
     * helper for its timer and maps.
     */
    class ServiceMessageHandler(private var helper: MusicServiceHelper?) : Handler() {
        private var totalDuration: Long = 0L
        private var currentPosition: Long = 0L
        private var currentPlayUrl = ""
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // progress update
                MusicService.CLIENT_ON_IS_PLAYING -> {
                    val data: Bundle = msg.data
                    currentPlayUrl = data.getString("currentPlayUrl", "")
                    totalDuration = data.getLong("total")
                    currentPosition = data.getLong("current")
                    val tag = data.getString("tag") ?: ""
                    // Clamps the position to the duration before publishing. Example: current 5200
                    // with total 5000 is sent as 5000.
                    if (currentPosition > totalDuration) {
                        currentPosition = totalDuration
                    }
                    if (AppConstants.playingUrl != currentPlayUrl) {
                        AppConstants.playingUrl = currentPlayUrl
                    }
                    EventBus.getDefault().post(PlayInfoBean(tag, currentPlayUrl, totalDuration, currentPosition))
                    Log.e("MusicService来自服务端的消息:$tag", " 当前播放音乐：$currentPlayUrl ,总时长=$totalDuration ,当前位置=$currentPosition ")
                    // A tag played with needUpdateTime false gets one progress event, then polling
                    // stops.
                    if (helper?.tagNeedUpdateTime?.get(tag) == false) {
                        helper?.progressTimer?.cancel()
                        helper?.timerRunning = false
                    }
                }

                // start polling the progress
                MusicService.CLIENT_ON_READY -> {
                    // Guards against restarting a timer that is already polling when several ready
                    // messages arrive.
                    if (helper?.timerRunning != true) {
                        helper?.progressTimer?.start()
                        helper?.timerRunning = true
                    }
                }

                // playback finished
                MusicService.CLIENT_ON_PLAY_END -> {
                    val data: Bundle? = msg.data
                    val tag: String = data?.getString("tag") ?: ""
                    helper?.progressTimer?.cancel()
                    helper?.timerRunning = false
                    AudioHelper.release()
                    // Unlike error and pause, the end of playback forgets the tag's URL, so the
                    // next play action for it starts from the beginning. AppConstants.playingUrl
                    // is reset to "-1" in each of these three cases.
                    helper?.tagToUrl?.remove(tag)
                    AppConstants.playingUrl = "-1"
                    EventBus.getDefault().post(MusicEnd(tag))
                    Log.e("MusicService来自服务端的消息", "MSG_FROM_SERVER_BACK_PLAY_END")
                }
                // playback stopped
                MusicService.CLIENT_ON_ERROR -> {
                    // Keeps tagToUrl and does not call AudioHelper.release, so a later
                    // playOrResume with the same URL sends CLIENT_RESUME.
                    val data: Bundle? = msg.data
                    val tag: String = data?.getString("tag") ?: ""
                    helper?.progressTimer?.cancel()
                    helper?.timerRunning = false
                    AppConstants.playingUrl = "-1"
                    EventBus.getDefault().post(MusicEnd(tag))
                }

                // playback paused
                MusicService.CLIENT_ON_PAUSE -> {
                    // The recorded URL is kept, so the next playOrResume with the same URL resumes
                    // rather than restarts.
                    val data: Bundle? = msg.data
                    val tag: String = data?.getString("tag") ?: ""
                    helper?.progressTimer?.cancel()
                    helper?.timerRunning = false
                    AppConstants.playingUrl = "-1"
                    EventBus.getDefault().post(MusicPause(tag))
                    AudioHelper.release()
                }
                else -> {
                }
            }
        }
    }
}
