/*
 * Plays, in a VideoView, the video whose path arrives in the intent extra "url", and starts
 * playback as soon as the views are set up. The progress bar is hidden once the media is prepared
 * or when an error occurs, and the page closes itself when playback completes. onPause pauses the
 * view, onResume starts it again only when it is not playing, and onDestroy stops playback.
 */
package com.cylario.android.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView
import androidx.media3.exoplayer.ExoPlayer
import com.cylario.android.R
import app.util.ProgressHelper

/**
 * 视频播放页面，视频准备完成或播放出错时隐藏进度条
 */
class VideoPlayActivity : BaseActivity() {
    var player: ExoPlayer? = null

    private val viewCache = mutableMapOf<Int, View>()

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view or looks it up by id, caching only non-null results until clearViews
     * empties the map.
     */
    override fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_play
    }

    override fun initViews() {
        val img_back = findViewCached(R.id.img_back) as ImageView
        // SRC_IN tints the back icon's opaque pixels with this fixed colour, whatever the light or
        // dark mode.
        img_back.setColorFilter(Color.parseColor("#ffcc99"), PorterDuff.Mode.SRC_IN)

        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
        // 获取VideoView
        val videoView = findViewCached(R.id.gpVideo) as VideoView
        // 设置视频路径
        val videoPath = intent.getStringExtra("url").orEmpty()
        videoView.setVideoPath(videoPath)

        videoView.setOnErrorListener { mp, what, extra ->
            Toast.makeText(this@VideoPlayActivity, "播放失败", Toast.LENGTH_SHORT).show()
            ProgressHelper.hideView((findViewCached(R.id.progress) as ProgressBar?))
            // Because completion then follows, a playback error also closes the page right after
            // the toast.
            false // 返回 false 时会继续回调 OnCompletionListener
        }

        videoView.setOnPreparedListener { // when media is ready,hide progressBar
            ProgressHelper.hideView((findViewCached(R.id.progress) as ProgressBar?))
        }

        videoView.setOnCompletionListener {
            finish()
        }

        // 开始播放
        videoView.start()
    }

    override fun initData() {

    }

    override fun doClickAction(view: View?) {
        if (view?.id == R.id.lin_close) finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        player?.release()
        player = null

        (findViewCached(R.id.gpVideo) as VideoView).stopPlayback() // 在Activity销毁时停止视频播放

    }

    override fun onPause() {
        super.onPause()

        (findViewCached(R.id.gpVideo) as VideoView).pause() // 在Activity暂停时暂停视频播放
    }

    override fun onResume() {
        super.onResume()

        val videoView = findViewCached(R.id.gpVideo) as VideoView
        // The isPlaying check avoids calling start on a video that is already running.
        if (!videoView.isPlaying) videoView.start() // 在Activity恢复时继续播放
    }

}
