/*
 * Holds app-wide constants and mutable process-wide state in one singleton, and lazily builds
 * shared objects on first use: the documents path, the API client, a Gson instance and two thread
 * pools. The lazy getters read the application context from MyApplication, so they need that
 * context to exist first. The agreement and person-list URLs are built once, in the init block,
 * when the object is first accessed.
 */
package app.constant

import android.os.Environment
import android.text.TextUtils
import android.util.Log
import app.api.ApiClient
import app.api.ApiService
import app.network.NetworkManager
import com.cylario.android.activity.MyApplication
import com.google.gson.Gson
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * APP全局常量
 */
object AppConstants {
    /* 存放任意常量 */
    const val CODE_10: Int = 10
    const val CODE_11: Int = 11
    const val CODE_12: Int = 12
    const val CODE_13: Int = 13
    const val CODE_14: Int = 14
    const val CODE_15: Int = 15
    const val CODE_16: Int = 16
    const val CODE_17: Int = 17
    const val CODE_18: Int = 18
    const val CODE_19: Int = 19
    const val CODE_0: Int = 0
    const val CODE_1: Int = 1
    const val CODE_2: Int = 2
    const val CODE_4: Int = 4
    const val CODE_5: Int = 5
    const val CODE_6: Int = 6
    const val CODE_7: Int = 7
    const val CODE_8: Int = 8
    const val CODE_9: Int = 9
    /**
     * Values repeat under different names (CODE_10 and CODE_10_2 are both 10; FLAG_1, FLAG_1_2,
     * FLAG_1_3 and FLAG_1_4 are all 1), so a when over these constants can only tell the numbers
     * apart, not the names.
     */
    const val CODE_10_2: Int = 10
    const val FLAG_0: Int = 0
    const val FLAG_1: Int = 1
    const val FLAG_2: Int = 2
    const val CODE_108: Int = 108
    const val CODE_109: Int = 109
    const val FLAG_1_2: Int = 1
    const val FLAG_2_2: Int = 2
    const val CODE_107: Int = 107
    const val FLAG_0_2: Int = 0
    const val FLAG_1_3: Int = 1
    const val FLAG_2_3: Int = 2
    const val FLAG_3: Int = 3
    const val FLAG_4: Int = 4
    const val FLAG_0_3: Int = 0
    const val FLAG_1_4: Int = 1
    const val FLAG_2_4: Int = 2
    const val FLAG_3_2: Int = 3
    const val FLAG_4_2: Int = 4
    const val FLAG_5: Int = 5
    const val FLAG_6: Int = 6
    const val FLAG_7: Int = 7
    const val FLAG_8: Int = 8
    const val FLAG_9: Int = 9
    const val CODE_1920: Int = 1920

    val audioFileName: String = "audio.aac"
    val imageMimeType: String = "image/png"
    val videoMimeType: String = "video/mp4"
    val textMimeType: String = "text/plain"
    const val DEFAULT_TAG: String = "default"
    const val OTHER_TAG: String = "other"
    const val STATUS_ZERO: String = "0"
    const val STATUS_ONE: String = "1"

    var userToken: String = ""
    var pageSize = 4 //默认每页item数

    var playingUrl: String = "-1"
    var autoUpdate: Boolean = true
    var tipsEnabled: Boolean = true

    /**
     * 默认分享标题
     */
    var defaultTitle: String = ""

    var deviceToken: String = ""

    /**
     * 是否为日间（浅色）主题，启动时从 ThemeManager 读出
     */
    var isLightMode: Boolean = true

    /**
     * 是否同意了 APP使用说明
     */
    var splashShown: Boolean = false

    /**
     * 是否第一次打开APP
     */
    var firstLaunch: Boolean = true

    /**
     * 是否登录中
     */
    var loggedIn: Boolean = false

    /**
     * 是否是无网络模式
     */
    var offlineMode: Boolean = false

    /***
     * 调试模式
     */
    var debugMode: Boolean = false

    /**
     * 文档文件夹
     */
    var documentsDir: String = ""
        private set
        get() {
            // Resolved on first read: while the field is empty, the app's external Documents
            // directory is looked up and a trailing "/" is added so a file name can be appended
            // directly; later reads return the cached string.
            if (TextUtils.isEmpty(field)) {
                field = MyApplication.getAppContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + "/"
            }
            return field
        }

    /**
     * Typed as the ApiService interface but filled with an ApiClient built from the application
     * context; only this object can assign it.
     */
    var apiClient: ApiService? = null
        private set
        get() {
            // Double-checked creation: the outer test skips the lock once the client exists, and
            // the inner test, under the AppConstants class lock, stops two threads that both saw
            // null from each building a client.
            if (field == null) {
                synchronized(AppConstants::class.java) {
                    if (field == null) {
                        field = ApiClient(MyApplication.getAppContext())
                    }
                }
            }

            return field
        }

    var gson: Gson? = null
        private set
        get() {
            // Same double-checked pattern and class lock as apiClient, giving one shared Gson.
            if (field == null) {
                synchronized(AppConstants::class.java) {
                    if (field == null) {
                        field = Gson()
                    }
                }
            }
            return field
        }

    //协议相关
    var agreement1Url: String
    var agreement2Url: String
    var agreement3Url: String
    var agreement4Url: String
    var agreement5Url: String
    var agreement14Url: String
    var personListUrl: String

    private var cachedExecutor: ExecutorService? = null

    /**
     * 获取缓存线程池，首次调用时创建
     *
     * @return ExecutorService 缓存线程池
     */
    @Synchronized
    fun getCachedExecutor(): ExecutorService {
        // @Synchronized locks this object, so concurrent first calls create exactly one cached
        // pool, which adds threads as tasks arrive and reuses idle ones.
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool()
            Log.e("Constant", "创建新的newSingleThreadExecutor")
        }
        // The field was just set under the lock and is never reset in this object, so the elvis
        // branch only yields a non-null type and does not recurse.
        return cachedExecutor ?: getCachedExecutor()
    }

    //单例-单线程池 串行操作有顺序
    private var singleExecutor: ExecutorService? = null

    /**
     * 获取单线程池，首次调用时创建
     *
     * @return ExecutorService 单线程池
     */
    @Synchronized
    fun getSingleExecutor(): ExecutorService {
        // Created once and reused, so every task sent through this getter runs on one thread in
        // submission order.
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor()
            Log.e("Constant", "创建新的newSingleThreadExecutor")
        }
        return singleExecutor ?: getSingleExecutor()
    }

    init {

        // The base URL is read only here, so a later change to the server config leaves these
        // strings on the old base until reassigned; a base B gives B/agreement/1.
        agreement1Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/1"
        agreement2Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/2"
        agreement3Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/3"
        agreement4Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/4"
        agreement5Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/5"
        agreement14Url = "${NetworkManager.getServerConfig().baseUrl}/agreement/14"
        personListUrl = "${NetworkManager.getServerConfig().baseUrl}/person-list"

    }
}
