/*
 * Lazily obtains the system AudioManager from the application context, asks for transient audio
 * focus on the music stream with itself as the listener, and turns focus changes into EventBus
 * events. getAudioManager creates the manager once and caches it, and requestFocus goes through
 * it. When focus is lost for good, PauseByOther is posted and then MusicActionBean(6, null).
 * Transient losses, including duckable ones, post only MusicActionBean(6, null), and gains are
 * only logged.
 */
package com.cylario.android.music

import android.content.Context
import android.media.AudioManager
import android.util.Log
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.PauseByOther
import org.greenrobot.eventbus.EventBus

object AudioHelper: AudioManager.OnAudioFocusChangeListener {
    private const val TAG = "AudioHelper"
    private var audioManager: AudioManager? = null
    fun release() {}

    /**
     * The outer null check skips the lock once the manager is cached. The inner check stops two
     * threads that both passed the outer check from each creating a manager.
     */
    fun getAudioManager(): AudioManager? {
        if (audioManager == null) {
            synchronized(this) {
                if (audioManager == null) {
                    val context = MyApplication.appContext
                    audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    Log.e(TAG, "init AudioManager")
                }
            }
        }
        return audioManager
    }

    fun requestFocus() {
        // Passing this as the listener routes later focus changes to onAudioFocusChange; the grant
        // result is only logged, so playback is not gated on it.
        val result = getAudioManager()?.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        ) as Int
        Log.e(TAG, "requestAudioFocus = " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED))
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Only a permanent loss posts PauseByOther, ahead of the action bean, so subscribers
            // can tell it apart from the transient cases below.
            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.e(TAG, "AUDIOFOCUS_LOSS")
                EventBus.getDefault().post(PauseByOther())
                EventBus.getDefault().post(MusicActionBean(6, null))
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT")
                EventBus.getDefault().post(MusicActionBean(6, null))
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                EventBus.getDefault().post(MusicActionBean(6, null))
            }
            // Regaining focus posts nothing, so nothing here resumes playback.
            AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> Log.e(TAG, "AUDIOFOCUS_GAIN")
            else -> Log.e(TAG, "ELSE->$focusChange")
        }
    }
}
