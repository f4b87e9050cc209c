package app.util

import android.content.Context
import android.widget.Toast

object ToastHelper {
    /**
     * One shared toast is reused, so a new message replaces the visible one instead of queueing.
     * The application context of the first context given is kept.
     */
    var currentToast: Toast? = null
    fun showToast(mContext: Context, msg: String) {
        if (currentToast == null) {
            currentToast = Toast.makeText(mContext.applicationContext, "12", Toast.LENGTH_SHORT)
        }
        currentToast?.setDuration(Toast.LENGTH_SHORT)
        currentToast?.setText(msg)
        currentToast?.show()
    }

    fun showToastWithDuration(mContext: Context, msg: String, duration: Int) {
        if (currentToast == null) {
            currentToast = Toast.makeText(mContext.applicationContext, "", Toast.LENGTH_SHORT)
        }
        currentToast?.setDuration(duration)
        currentToast?.setText(msg)
        currentToast?.show()
    }
}
