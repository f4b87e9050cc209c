package playback

import android.content.Context
import android.util.Log
import app.common.AppInfo
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * A callback a fragment can be handed (GhBaseFragment.attachCallback). Its companion turns the
 * phone brand's push channel on and off for the settings push switch.
 */
interface PlaybackReporter {

    interface ProgressListener

    companion object {
        private const val TAG = "PlaybackReporter"

        /**
         * Brands are matched as OpenClickActivity matches them; any other brand uses Mi push.
         */
        fun enablePush(context: Context) {
            Log.e(TAG, "enablePush " + AppInfo.getDeviceBrand())
            when (AppInfo.getDeviceBrand()) {
                "HUAWEI" -> HmsMessaging.getInstance(context).turnOnPush()
                "OPPO" -> HeytapPushManager.resumePush()
                "vivo" -> PushClient.getInstance(context).turnOnPush(IPushActionListener { state ->
                    Log.e(TAG, "vivo turnOnPush state=$state")
                })
                else -> MiPushClient.enablePush(context)
            }
        }

        fun disablePush(context: Context) {
            Log.e(TAG, "disablePush " + AppInfo.getDeviceBrand())
            when (AppInfo.getDeviceBrand()) {
                "HUAWEI" -> HmsMessaging.getInstance(context).turnOffPush()
                "OPPO" -> HeytapPushManager.pausePush()
                "vivo" -> PushClient.getInstance(context).turnOffPush(IPushActionListener { state ->
                    Log.e(TAG, "vivo turnOffPush state=$state")
                })
                else -> MiPushClient.disablePush(context)
            }
        }
    }
}
