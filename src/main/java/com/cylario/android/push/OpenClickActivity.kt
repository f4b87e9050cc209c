/*
 * Handles a tap on a push notification: it reads the type, info_id and web_uri values from the
 * launching intent in a way chosen by the device brand, copies them into a PushBody, and forwards
 * them to MainActivity before closing itself. Huawei, Meizu and vivo deliver them as string
 * extras, OPPO as bundle values of any type, and every other brand inside a MiPushMessage.
 * MainActivity receives one "extra" value picked by type, plus a "from" marker set to "push".
 */
package com.cylario.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.bean.PushBody
import com.xiaomi.mipush.sdk.MiPushMessage
import app.common.AppInfo

class OpenClickActivity : Activity() {

    companion object {
        const val TAG = "OpenClickActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_openclick)
        handleClickIntent()
    }

    private fun handleClickIntent() {
        Log.e(TAG, "用户点击打开了通知")
        val toData = PushBody()
        val type: String
        val infoId: String
        val webUri: String
        // The brand string is compared exactly, case included, so any value not listed here, such
        // as "Xiaomi", falls to the MiPushMessage branch.
        when (AppInfo.getDeviceBrand()) {
            "HUAWEI" -> {
                type = intent.getStringExtra("type") ?: ""
                infoId = intent.getStringExtra("info_id") ?: ""
                webUri = intent.getStringExtra("web_uri") ?: ""
                Log.e(TAG, "huawei-> type=" + type + "_info_id=" + infoId + "_web_uri=" + webUri)
            }
            "Meizu" -> {
                type = intent.getStringExtra("type") ?: ""
                infoId = intent.getStringExtra("info_id") ?: ""
                webUri = intent.getStringExtra("web_uri") ?: ""
                Log.e(TAG, "Meizu-> type=" + type + "_info_id=" + infoId + "_web_uri=" + webUri)
            }
            "OPPO" -> {
                // Bundle.get followed by toString accepts a value of any type, so a numeric type 2
                // still becomes "2"; an absent key gives "".
                type = intent.extras?.get("type")?.toString() ?: ""
                infoId = intent.extras?.get("info_id")?.toString() ?: ""
                webUri = intent.extras?.get("web_uri")?.toString() ?: ""
                Log.e(TAG, "OPPO-> type=" + type + "_info_id=" + infoId + "_web_uri=" + webUri)
            }
            "vivo" -> {
                type = intent.getStringExtra("type") ?: ""
                infoId = intent.getStringExtra("info_id") ?: ""
                webUri = intent.getStringExtra("web_uri") ?: ""
                Log.e(TAG, "vivo-> type=" + type + "_info_id=" + infoId + "_web_uri=" + webUri)
            }
            else -> {
                val intent2 =
                    intent.getSerializableExtra("key_message") as MiPushMessage
                // The message's extra map returns null for a missing key, which becomes "".
                type = intent2.extra.get("type") ?: ""
                infoId = intent2.extra.get("info_id") ?: ""
                webUri = intent2.extra.get("web_uri") ?: ""
                Log.e(TAG, "xiaomi-> type=" + type + "_info_id=" + infoId + "_web_uri=" + webUri)
            }
        }
        toData.apply {
            this.type = type
            this.info_id = infoId
            this.web_uri = webUri
        }
        try {
            val intent = Intent(this, MainActivity::class.java)
            intent.apply {
                putExtra("type", toData.type)
                // Only types "2" and "3" carry data: type "3" sends web_uri as "extra", while any
                // other type, for example "5", sends an empty string.
                when (toData.type) {
                    "2" -> putExtra("extra", toData.info_id)
                    "3" -> putExtra("extra", toData.web_uri)
                    else -> putExtra("extra", "")
                }
                putExtra("from", "push")
                // CLEAR_TOP removes any activities above an existing MainActivity in the task;
                // NEW_TASK lets the start work from a notification entry point.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            this.startActivity(intent)
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // If startActivity throws, the catch only logs it and finish is not reached, so this
            // screen stays open.
            finish()
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }
}
