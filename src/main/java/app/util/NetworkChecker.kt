/*
 * Reports whether the device has an active network connection. The ConnectivityManager is fetched
 * from the first context given and cached for every later call. The result is true only when
 * active network info exists, says it is connected and its detailed state is CONNECTED. A missing
 * service gives false.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkChecker {
    private var connectivityManager: ConnectivityManager? = null

    fun isConnected(context: Context): Boolean {
        if (null == connectivityManager) {
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        }
        if (null != connectivityManager) {
            val networkInfo = connectivityManager!!.activeNetworkInfo
            return (networkInfo != null && networkInfo.isConnected
                    && networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED)
        }
        return false
    }
}
