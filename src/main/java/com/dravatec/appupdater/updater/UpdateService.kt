/*
 * Downloads an APK into the app's cache directory while a bound service stays in the foreground
 * with a progress notification, handing network and notification work to the AppUpdater singleton.
 * The destroyed flag is cleared on create and start and set on destroy, so progress updates stop
 * after teardown. finishUpdate runs on destroy, failure and success.
 */
package com.dravatec.appupdater.updater

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import app.http.DownloadCallback
import app.updater.AppUpdater
import java.io.File

class UpdateService : Service() {

    var destroyed = false

    override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }


    inner class LocalBinder : Binder() {
        /**
         * Lets a client bound in the same process get this instance and call startDownload
         * directly.
         */
        fun getService() = this@UpdateService
    }

    override fun onCreate() {
        super.onCreate()
        destroyed = false
        Log.e("UpdateService", "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        finishUpdate()
        Log.e("UpdateService", "onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("UpdateService", "onStartCommand")
        destroyed = false
        return super.onStartCommand(intent, flags, startId)
    }

    fun startDownload(downloadUrl: String, title: String, icon: Int) {
        AppUpdater.getInstance().run {
            val notification = updater.buildNotification(this@UpdateService, title, icon, 0)
            // Moves the service to the foreground with a 0% notification before the download
            // starts.
            startForeground(updater.getNotificationId(), notification)
            // 从下载地址中提取文件名
            val urlString = downloadUrl.split("/")
            val fileName = urlString[urlString.size - 1]
            val apkFile = File(cacheDir, fileName)
            // 开始下载
            getManager().download(downloadUrl, apkFile, object : DownloadCallback {
                override fun onProgress(progress: Int) {
                    Log.e("UpdateService", "progress ->$progress")
                    // Ignores progress that arrives after onDestroy, so a cancelled notification
                    // is not shown again.
                    if (destroyed) return
                    updater.showProgress(title, icon, progress)
                }

                override fun onError(error: Throwable) {
                    Log.e("UpdateService", "fail ->$error")
                    Toast.makeText(this@UpdateService, "下载失败", Toast.LENGTH_SHORT).show()
                    finishUpdate()
                    updater.unbindService()
                }

                override fun success() {
                    finishUpdate()
                    updater.unbindService()
                }
            }, "update")
        }

    }

    fun finishUpdate() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
        AppUpdater.getInstance().getManager().cancelByTag("update")
        AppUpdater.getInstance().updater.cancelNotification()
    }
}
