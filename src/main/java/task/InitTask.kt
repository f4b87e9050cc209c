package task

import android.util.Log
import app.updater.AppUpdater
import com.cylario.android.activity.MyApplication

/**
 * The start-up work MyApplication hands to InitManager: gives the app updater its context and
 * package name, which its download notification and install step need.
 */
class InitTask : Runnable {
    override fun run() {
        val context = MyApplication.getAppContext()
        AppUpdater.getInstance().init(context, context.packageName)
        Log.e("InitTask", "init done")
    }
}
