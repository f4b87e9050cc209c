/*
 * Keeps the teen-mode switch, its password and a per-day usage counter in the store reached
 * through SpUtil.initAndGet. Daily counters use keys prefixed with today's yyyy-MM-dd date, so
 * each day starts from the default 0 without any reset call. Usage is counted in milliseconds:
 * addUseTime adds to the counter, setTodayUseTimeFromServer overwrites it from a minute count, and
 * getRemainingUseTime compares it with the minute limit under young_time_limit. Turning the mode
 * off clears the password and zeroes today's counters.
 */
package app.util

import android.content.Context
import android.util.Log
import com.cylario.android.activity.MyApplication
import java.text.SimpleDateFormat
import java.util.Date

object TeenModeManager {
    const val modeKey = "TEEN_MODE"
    const val passwordKey = "TEEN_MODE_PASSWORD"

    /**
     * Formatted in the device's default time zone on every read, so daily keys change at local
     * midnight.
     */
    val dateString: String
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(Date())
        }

    /**
     * Two-digit 24-hour value such as "07", which toInt turns into 7.
     */
    val currentHour: String
        get() {
            val sdf = SimpleDateFormat("HH")
            return sdf.format(Date())
        }

    fun isTeenModeEnabled(context: Context): Boolean {

        return SpUtil.initAndGet(context)
            ?.get(modeKey, false) as Boolean
    }

    fun setTeenModeEnabled(context: Context, enabled: Boolean) {
        SpUtil.initAndGet(context)
            ?.put(modeKey, enabled)

        if (!enabled) {
            // An empty string is also what getPassword returns when nothing was ever stored.
            setPassword(context, "")
            SpUtil.initAndGet(context)
                ?.put(dateString + "today_use_time", 0)
            SpUtil.initAndGet(context)
                ?.put(dateString + "today_use_time_from_server", 0)
        }
    }

    fun getPassword(context: Context): String {

        return SpUtil.initAndGet(context)
            ?.get(passwordKey, "") as String
    }

    fun setPassword(context: Context, password: String) {
        SpUtil.initAndGet(context)
            ?.put(passwordKey, password)
    }

    fun getYoungTimeLimit(context: Context): Int {

        return SpUtil.initAndGet(context)
            ?.get("young_time_limit", 40) as Int
    }

    fun getRemainingUseTime(context: Context): Int {
        val limit = SpUtil.initAndGet(context)
            ?.get("young_time_limit", 40) as Int
        val timeRange = SpUtil.initAndGet(context)
            ?.get("young_time_range", "22_6") as String
        // Range stored as start_end hours, default 22_6.
        val timeRangeSplit = timeRange.split("_")

        val currentHourTime = currentHour
        Log.e("watchsssss", "limit=$limit ,timeRange=$timeRange ,currentHourTime=$currentHourTime")
        // Allowed hours are those below the first number and above the second: with 22_6, hours 7
        // through 21 qualify while 22 and 6 themselves do not. Outside them, or once the counter
        // passes the limit, 1000 ms is returned.
        return if (currentHourTime.toInt() < timeRangeSplit[0].toInt() && currentHourTime.toInt() > timeRangeSplit[1].toInt()
        ) {
            val today_use_time = getTodayUseTime(context)
            // Limit in milliseconds: 40 minutes gives 2,400,000; with 1,000,000 ms used, 1,400,000
            // remain.
            val temp = limit * 60 * 1000
            if (today_use_time <= temp) {
                temp - today_use_time
            } else {
                1000
            }
        } else {
            1000
        }
    }

    fun addUseTime(context: Context) {
        // Adds a fixed 1000 ms per call, regardless of the time passed since the previous call.
        val time = getTodayUseTime(context)
        SpUtil.initAndGet(context)
            ?.put(dateString + "today_use_time", time + 1000)
    }

    fun setTodayUseTimeFromServer(context: Context, mins: Int) {
        Log.e("sdfffffff", "setTodayUseTimeFromServer_$mins")
        SpUtil.initAndGet(context)
            ?.put(dateString + "today_use_time_from_server", mins * 60 * 1000)
        SpUtil.initAndGet(context)
            ?.put(dateString + "today_use_time", mins * 60 * 1000)
    }

    fun getTodayUseTimeFromServer(context: Context): Int {
        return SpUtil.initAndGet(MyApplication.appContext)
            ?.get(dateString + "today_use_time_from_server", 0) as Int
    }

    fun getTodayUseTime(context: Context): Int {
        val time = SpUtil.initAndGet(context)
            ?.get(dateString + "today_use_time", 0) as Int
        Log.e("watchsssss", "today_use_time$time")
        return time
    }
}
