package update

import android.animation.Animator
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import app.updater.AppUpdater
import com.cylario.android.R
import com.cylario.android.bean.ResultForGetUpdateInfo
import com.cylario.android.fragment.view.BaseNoAnimView

/**
 * Offers a new version: shows its number and notes. Updating starts the download through the app
 * updater (progress in the notification, install offered when done) and closes the dialog.
 */
class UpdateView(context: Context, private val updateInfo: ResultForGetUpdateInfo) : BaseNoAnimView(context) {

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_update_info
    }

    override fun initViews() {
        (findCachedView(R.id.tv_version) as TextView).text = "V" + (updateInfo.data?.version ?: "")
        (findCachedView(R.id.tv_update_info) as TextView).text = updateInfo.data?.content ?: ""
        findCachedView(R.id.btn_to_update)?.setOnClickListener(this)
        findCachedView(R.id.img_close)?.setOnClickListener(this)
    }

    override fun onButtonClick(view: View?) {
        when (view?.id) {
            R.id.btn_to_update -> {
                val url = updateInfo.data?.url ?: ""
                Log.e("UpdateView", "download $url")
                // The first value travels through UpdateService as the notification's small icon.
                AppUpdater.getInstance().updater.startDownload(R.mipmap.ic_launcher, context.getString(R.string.app_name), url)
                commonListener?.onDismiss()
            }
            R.id.img_close -> commonListener?.onClose()
        }
    }

    override fun loadData() {
    }

    override fun releaseResources() {
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun getOutAnim(): Animator? {
        return null
    }
}
