package listener

import android.os.Handler
import com.cylario.android.fragment.dialog.base.BaseDialogFragment

/**
 * What a dialog's content view gets from the dialog that shows it: the main-thread handler, the
 * dialog fragment itself (as lifecycle owner and fragment manager host) and the two ways to close.
 */
interface CommonListener {
    val handler: Handler?
    val fragment: BaseDialogFragment?

    /**
     * Closes the dialog after the content's exit animation.
     */
    fun onDismiss()

    /**
     * The user closed the dialog without acting on it: the cancel listener runs, then onDismiss.
     */
    fun onClose()
}
