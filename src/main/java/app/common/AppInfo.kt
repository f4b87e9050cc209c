package app.common

import android.os.Build

/**
 * 应用与设备信息：接口签名用的 key/secret，以及设备品牌、型号、系统版本
 */
object AppInfo {

    /**
     * key 的前半段，完整的 key 是 前缀_后缀
     */
    fun getKeyPrefix(): String {
        return "cylario"
    }

    /**
     * key 的后半段
     */
    fun getKeySuffix(): String {
        return "app"
    }

    /**
     * 签名密钥，与服务端约定
     */
    fun getSecret(): String {
        return "cylario-app-secret"
    }

    /**
     * 设备品牌，例如 HUAWEI、OPPO
     */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * 设备型号
     */
    fun getDeviceModel(): String {
        return Build.MODEL
    }

    /**
     * 系统版本号，例如 "14"
     */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
}
