package app.util

import android.content.Context
import android.widget.Toast

object ToastHelper {
    /**
     * One shared toast is reused, so a new message replaces the visible one instead of queueing.
     * The first context given is kept.
     */
    var currentToast: Toast? = null
    fun showToast(mContext: Context, msg: String) {
        if (currentToast == null) {
            currentToast = Toast.makeText(mContext, "12", Toast.LENGTH_SHORT)
        }
        currentToast?.setText(msg)
        currentToast?.show()
    }

    fun showToastWithDuration(mContext: Context, msg: String, duration: Int) {
        if (currentToast == null) {
            currentToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT)
        }
        currentToast?.setDuration(duration)
        currentToast?.setText(msg)
        currentToast?.show()
    }
}
