/*
 * Process-wide holder for update settings. It keeps the application context and package name set
 * by init, the UpdateController, and a replaceable HttpClient that defaults to OkHttpManager.
 * UpdateController reads context and packageName through getInstance, so init must run first, or
 * those methods do nothing.
 */
package app.updater

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import app.http.HttpClient
import app.http.OkHttpManager

class AppUpdater {
    var updater: UpdateController = UpdateController()
        private set

    var context: Context? = null
        private set

    var packageName: String = ""
        private set

    private var updateManager: HttpClient = OkHttpManager()

    fun getManager(): HttpClient {
        return updateManager
    }

    /**
     * Swaps the HTTP client returned by getManager for all later callers.
     */
    fun setUpdateManager(manager: HttpClient) {
        updateManager = manager
    }

    fun init(context: Context, packageName: String) {
        this.context = context
        this.packageName = packageName
        Log.e("AppUpdater", "init data")
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: AppUpdater? = null

        fun getInstance(): AppUpdater {
            if (instance == null) {
                synchronized(AppUpdater::class.java) {
                    if (instance == null) {
                        instance = AppUpdater()
                        Log.e("AppUpdater", "init getInstance")
                    }
                }
            }

            Log.e("AppUpdater", "backInstance>>>>>>>>>>>")
            return instance!!
        }
    }
}
