/*
 * Drives the app-update user flow. It shows and clears a download-progress notification, opens a
 * store page chosen by distribution channel, installs a downloaded APK, and binds UpdateService to
 * start the download. startDownload saves the URL, title and icon in fields, and the service
 * connection reads them once binding completes. Methods that need a context take it from
 * AppUpdater, and they return without acting while it is null.
 */
package app.updater

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.cylario.android.R
import com.dravatec.appupdater.updater.UpdateService

import java.io.File

class UpdateController {

    /**
     * The same id is used to create the channel in buildNotification and to delete it in
     * cancelNotification.
     */
    private val channelId = "UPDATE_DOWNLOAD"

    /**
     * A fixed id makes each showProgress call replace the same notification instead of adding a
     * new one.
     */
    private val notificationId = 23

    /**
     * downloadUrl, title and icon are written by startDownload and read in onServiceConnected.
     */
    private var downloadUrl = ""

    private var title = ""

    private var icon = 0

    fun getNotificationId(): Int {
        return notificationId
    }

    /**
     * On Android O and later the channel is created on every call. Creating an existing channel
     * again does not reset the settings it already has.
     */
    fun buildNotification(context: Context, title: String?, icon: Int, progress: Int): Notification? {
        val manager: NotificationManager = getNotificationManager(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "通知"
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(context, R.color.black)
            channel.setShowBadge(true)
            channel.description = "下载中..."
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }
        //创建 通知
        val builder = NotificationCompat.Builder(context, channelId)

        builder.setContentTitle(title)
        // Later progress updates to the same notification do not sound or vibrate again.
        builder.setOnlyAlertOnce(true)
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        builder.setWhen(System.currentTimeMillis())
        builder.setSmallIcon(icon)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        builder.setAutoCancel(true)
        builder.setContentText("已下载: $progress%")
        // progress is a percentage against a maximum of 100. For example, 42 draws the bar at
        // 42/100 and shows 42%.
        builder.setProgress(100, progress, false)
        return builder.build()
    }

    fun showProgress(title: String?, icon: Int, progress: Int) {
        // Nothing is shown until AppUpdater.init has stored a context.
        val context: Context = AppUpdater.getInstance().context ?: return
        val manager = getNotificationManager(context)
        manager.notify(notificationId, buildNotification(context, title, icon, progress))
    }

    fun cancelNotification() {
        val context: Context = AppUpdater.getInstance().context ?: return
        getNotificationManager(context).cancel(notificationId)

        // Deleting the channel on O and later means the next buildNotification recreates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationManager(context).deleteNotificationChannel(channelId)
        }
    }

    fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun openStoreByChannel(context: Context, channel: String, packageName: String): Boolean {
        // A channel name maps to a store package. "_official" returns false without trying, and an
        // unknown name sends the market intent with no package, so any store app can handle it.
        // The result is true only if an activity was started.
        return when (channel) {
            "samsung" -> openSamsungStore(context, packageName)
            "_official" -> false
            "alipp" -> openMarketDetail(context, packageName, "com.pp.assistant")
            "_360" -> openMarketDetail(context, packageName, "com.qihoo.appstore")
            "baidu" -> openMarketDetail(context, packageName, "com.baidu.appsearch")
            "huawei" -> openMarketDetail(context, packageName, "com.huawei.appmarket")
            "kuan" -> openMarketDetail(context, packageName, "com.coolapk.market")
            "lenovo" -> openMarketDetail(context, packageName, "com.lenovo.leos.appstore")
            "meizu" -> openMarketDetail(context, packageName, "com.meizu.mstore")
            "oppo" -> openMarketDetail(context, packageName, "com.oppo.market")
            "sougo" -> openMarketDetail(context, packageName, "com.sogou.androidtool")
            "vivo" -> openMarketDetail(context, packageName, "com.bbk.appstore")
            "xiaomi2" -> openMarketDetail(context, packageName, "com.xiaomi.market")
            "yyb" -> openMarketDetail(context, packageName, "com.tencent.android.qqdownloader")
            else -> openMarketDetail(context, packageName, null)
        }
    }

    fun installApk(apkFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because the stored context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0使用FileProvider的方式，会对Uri进行封装
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val context: Context = AppUpdater.getInstance().context ?: return
            val type = "application/vnd.android.package-archive"
            val apkUri = FileProvider.getUriForFile(
                context, AppUpdater.getInstance().packageName + ".fileprovider", apkFile
            )
            intent.setDataAndType(apkUri, type)
        } else {
            intent.setDataAndType(
                Uri.fromFile(apkFile), "application/vnd.android.package-archive"
            )
        }
        val context: Context? = AppUpdater.getInstance().context
        if (context != null) {
            context.startActivity(intent)
        }
    }


    /**
     * Looks up the app's own package through PackageManager, and returns null if the lookup throws
     * NameNotFoundException.
     */
    fun getPackageName(context: Context): String? {
        var packageName: String? = null
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageName = packageInfo.packageName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return packageName
    }

    fun openMarketDetail(context: Context, packageName: String, storePackage: String?): Boolean {
        // setPackage restricts the intent to the given store. Any exception, including
        // ActivityNotFoundException when that store is not installed, yields false.
        val uri = Uri.parse("market://details?id=${packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (storePackage != null) {
            intent.setPackage(storePackage)
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun openSamsungStore(context: Context, packageName: String?): Boolean {
        // An http URL is pinned to the Samsung store package. Only ActivityNotFoundException is
        // caught and turned into false.
        val uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.sec.android.app.samsungapps")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun openWandoujia(context: Context?, packageName: String?): Boolean {
        // A null argument throws NullPointerException at the !! operator.
        return openMarketDetail(context!!, packageName!!, "com.wandoujia.phoenix2")
    }

    /**
     * 跟服务的连接
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The binder is cast to UpdateService.LocalBinder. The download starts with the values
        // startDownload stored before binding.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.e("UpdateService", "onServiceConnected")
            (service as UpdateService.LocalBinder).getService().startDownload(downloadUrl, title, icon)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.e("UpdateService", "onServiceDisconnected")
        }
    }

    /**
     * 启动下载服务
     */
    fun startDownload(icon: Int, title: String, downloadUrl: String) {
        // The fields must be set before bindService, because onServiceConnected reads them
        // asynchronously. BIND_AUTO_CREATE creates the service if it is not running.
        this.icon = icon
        this.title = title
        this.downloadUrl = downloadUrl

        val intent = Intent(AppUpdater.getInstance().context, UpdateService::class.java)
        val context: Context? = AppUpdater.getInstance().context
        if (context != null) {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * unbindService throws IllegalArgumentException if serviceConnection is not currently bound.
     * Only icon is reset, so title and downloadUrl keep their last values.
     */
    fun unbindService() {
        Log.e("unBindMyService", (AppUpdater.getInstance().context == null).toString())
        val context: Context? = AppUpdater.getInstance().context
        if (context != null) {
            context.unbindService(serviceConnection)
        }
        icon=0
    }

}
