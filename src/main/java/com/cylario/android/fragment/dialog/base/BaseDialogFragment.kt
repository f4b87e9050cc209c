package com.cylario.android.fragment.dialog.base

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Main-thread handler for delayed work of the dialog's content. Anything still pending is
     * dropped when the dialog is destroyed.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
