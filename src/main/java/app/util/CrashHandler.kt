/*
 * Installs a process-wide handler for uncaught exceptions that writes device details and the stack
 * trace to the log file and then passes the crash on. Get the single instance with getInstance,
 * then call init to save the previous default handler and register this one. When a crash happens,
 * uncaughtException writes the logs through LogWriter and then forwards the crash to the saved
 * handler.
 */
package app.util

import app.common.AppInfo
import com.cylario.android.activity.MyApplication
import com.umeng.analytics.AnalyticsConfig

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    //系统默认的异常处理器
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 记录崩溃信息
     */
    private fun reportCrash(e: Throwable) {
        // Brand and model are joined with an underscore, so brand "X" and model "Y" give "X_Y".
        val device = AppInfo.getDeviceBrand()+"_"+AppInfo.getDeviceModel()
        val systemVersion = AppInfo.getSystemVersion()
        val channel = AnalyticsConfig.getChannel(MyApplication.appContext)
        // Written before the default handler ends the process, not queued.
        LogWriter.writeLogLine("crash_device_info", "device =$device ,versionName =1.1.0 ,system_version =$systemVersion ,channel =$channel")
        LogWriter.writeLogLine("crash_log", e.stackTraceToString())
    }

    fun init() {
        // This read must come before the set on the next line, so that the saved handler is the
        // previous one and not this instance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        reportCrash(e)

        // With no previous handler, the crash stops here after the logs are written.
        if (defaultHandler != null) {
            defaultHandler!!.uncaughtException(t, e)
        }
    }

    companion object {
        const val TAG = "CrashHandler"

        @Volatile
        private var instance: CrashHandler? = null

        fun getInstance(): CrashHandler {
            if (instance == null) {
                // This is double-checked locking. The inner null check stops two threads that both
                // saw null outside the lock from creating two instances.
                synchronized( CrashHandler::class.java) {
                    if (instance == null) {
                        instance = CrashHandler()
                    }
                }
            }
            return instance!!
        }
    }
}
