/*
 * Requests runtime permissions for the current activity and handles the outcome.
 * requestPermissionsWithWarm first shows one explanatory dialog and then asks the system. The
 * activity's onRequestPermissionsResult must forward its results here, where the dialog is
 * dismissed and the first result decides what happens next. A grant for request code 108 posts
 * RecordPermissionOk on EventBus. A denial either shows a retry toast or, when the system will no
 * longer show a rationale, offers a dialog that opens the app's settings page.
 */
package app.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.RecordPermissionOk
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.PermissionDesView
import com.kongzue.dialogx.dialogs.MessageDialog
import org.greenrobot.eventbus.EventBus

object PermissionHelper {
    /**
     * True for any state other than PERMISSION_GRANTED, checked against the current activity.
     */
    fun isPermissionDenied(permissionObj: String): Boolean {
        val currentPermission = ContextCompat.checkSelfPermission(MyApplication.getCurrentActivity(), permissionObj)
        return currentPermission != PackageManager.PERMISSION_GRANTED
    }

    /**
     * At most one explanatory dialog exists at a time: showWarmDialog creates it and
     * dismissWarmDialog clears it.
     */
    private var warmDialog: CommonNoAnimDialog? = null
    fun dismissWarmDialog() {
        Log.e("hskdjlfsjflksfj", "dismiss_$warmDialog")
        warmDialog?.dismissAllowingStateLoss()
        // Clearing the field lets the next showWarmDialog build a fresh dialog.
        warmDialog = null
    }

    fun onRequestPermissionsResult(activity: AppCompatActivity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        dismissWarmDialog()
        // Only the first permission's result is checked. An empty array, which Android delivers
        // when the request is interrupted, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限获取成功之后，这里回调
            when (requestCode) {
                108 -> EventBus.getDefault().post(RecordPermissionOk())
            }
        } else { // Permission is denied by user.
            // After a denial, a false rationale flag usually means the user chose not to be asked
            // again, so only the settings page can grant the permission. A true flag means a plain
            // retry is still possible.
            if (permissions.isNotEmpty() && ActivityCompat.shouldShowRequestPermissionRationale(MyApplication.getCurrentActivity(), permissions[0])) {
                ToastHelper.showToast(activity, "权限未获取，请重试")
            } else {
                var dialogText = ""
                when (requestCode) {
                    108 ->
                        dialogText = "开启录音权限，才能录制音频"
                }
                // Request codes other than 108 have no text, so they end quietly without a dialog.
                if (TextUtils.isEmpty(dialogText)) {
                    return
                }
                showPermissionDialog(dialogText)
            }
        }
    }

    /**
     * 请求某种权限，并在上一级页面显示正在加载
     */
    fun requestPermissionsWithWarm(permissions: Array<String>, requestCode: Int, activityFragmentManager: FragmentManager, warmText: String) {
        // The dialog is shown before the system prompt, so it stays beneath the prompt until the
        // result arrives and dismissWarmDialog runs.
        showWarmDialog(activityFragmentManager, warmText)
        ActivityCompat.requestPermissions(MyApplication.getCurrentActivity(), permissions, requestCode)
    }

    fun showWarmDialog(activityFragmentManager: FragmentManager, warmText: String) {
        // If a dialog already exists, the call does nothing, and the new warmText is ignored until
        // the old dialog is dismissed.
        if (null == warmDialog) {
            warmDialog = CommonNoAnimDialog()
            val mContext = MyApplication.getAppContext()
            val warmView = PermissionDesView(mContext, warmText)

            warmDialog?.setContentView(warmView)
            warmDialog?.show(activityFragmentManager, "ErrorWarmView")
        }
    }


    private fun showPermissionDialog(dialogText: String) {
        MessageDialog.show("温馨提示", dialogText, "去开启", "暂不开启")
                .setOkButtonClickListener { dialog, v: View? ->
                    openAppSettings()
                    // Returning false from either button listener lets the dialog close after the
                    // click.
                    false
                }
                .setCancelButtonClickListener { dialog, v: View? -> false }
    }

    /**
     * 打开应用权限设置界面
     */
    fun openAppSettings() {
        // Any failure to launch the settings screen, such as no activity handling the intent, is
        // only printed.
        try {
            val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.data = Uri.parse("package:" + MyApplication.getCurrentActivity().packageName)
            MyApplication.getCurrentActivity().startActivity(localIntent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun allGranted(grantResults: IntArray): Boolean {
        try {
            for (i in grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return true
    }
}
