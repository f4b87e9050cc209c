/*
 * Routes a URL string to where it should open, starting every activity from the current activity
 * held by MyApplication. One exact code value opens this app's store details page, item-page URLs
 * from two listed hosts open in a specific installed app when present, URLs with an openwith value
 * for a browser go to the system's default viewer, and anything else opens inside
 * AgentWebActivity. The checks run in that order, so the first match wins.
 */
package app.util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.cylario.android.activity.AgentWebActivity
import com.cylario.android.activity.MyApplication

object ShowWebDialogHelper {

    fun openUrl(url: String) {
        // A failed store launch, such as no app handling the market scheme, is caught and reported
        // with a toast instead of crashing.
        if (url == "26221") {
            try {
                val uri: Uri = Uri.parse("market://details?id=" + MyApplication.getCurrentActivity().getPackageName())
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                MyApplication.getCurrentActivity().startActivity(intent)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                ToastHelper.showToast(MyApplication.getCurrentActivity(), "您的手机没有应用市场")
            }
        } else if (url.contains("item.taobao.com") || url.contains("h5.m.taobao.com")) {
            // Keeps everything from the first "id" onward, so a URL ending in ?id=123 yields the
            // query id=123.
            val a_id = url.substring(url.indexOf("id"), url.length)
            val click_url = "taobao://item.taobao.com/item.html?$a_id"
            val isTaobaoInstalled = ViewUtils.isPackageInstalled(MyApplication.getCurrentActivity()!!, "com.taobao.taobao")
            if (isTaobaoInstalled) {
                val uri: Uri = Uri.parse(click_url)
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                // Naming one activity class of that package explicitly skips any chooser; a failed
                // start is only logged.
                intent.setClassName(
                    "com.taobao.taobao",
                    "com.taobao.tao.detail.activity.DetailActivity"
                )
                try {
                    MyApplication.getCurrentActivity()?.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("ShowWebDialogHelper", e.toString())
                }
            } else {
                // Without that package installed, the item page opens in the in-app web view
                // instead.
                openInAgentWeb(url)
            }
        } else if (url.contains("openwith=safari") || url.contains("openwith=chrome")) {
            // No component is set, so the system picks its default handler for the URL, outside
            // this app.
            val uri: Uri = Uri.parse(url)
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri

            try {
                MyApplication.getCurrentActivity()?.startActivity(intent)
            } catch (e: Exception) {
                Log.e("ShowWebDialogHelper", e.toString())
            }
        } else {
            openInAgentWeb(url)
        }
    }

    fun openInAgentWeb(url: String) {
        // The URL travels in the intent extras under the key "url".
        val intent = Intent(MyApplication.getCurrentActivity(), AgentWebActivity::class.java)
        val bundle = Bundle()
        bundle.putString("url", url)
        intent.putExtras(bundle)
        MyApplication.getCurrentActivity().startActivity(intent)

    }
}
