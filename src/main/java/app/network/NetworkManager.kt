package app.network

import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.util.UserManager
import com.cylario.android.activity.MyApplication
import io.reactivex.ObservableTransformer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络管理：服务端地址、Retrofit 服务
 */
class NetworkManager {

    private var apiService: ServerApi? = null

    /**
     * 服务端接口，首次调用时创建
     */
    fun getApiService(): ServerApi? {
        if (apiService == null) {
            synchronized(NetworkManager::class.java) {
                if (apiService == null) {
                    val client = OkHttpClient.Builder()
                        .addInterceptor(Interceptor { chain ->
                            // The login token goes with every request while one is stored.
                            val token = UserManager.getToken(MyApplication.getAppContext())
                            val request = if (TextUtils.isEmpty(token)) {
                                chain.request()
                            } else {
                                chain.request().newBuilder()
                                    .header("Authorization", "Bearer $token")
                                    .build()
                            }
                            chain.proceed(request)
                        })
                        .build()
                    apiService = Retrofit.Builder()
                        .baseUrl(getServerConfig().baseUrl + "/")
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ServerApi::class.java)
                }
            }
        }
        return apiService
    }

    /**
     * 服务端配置，baseUrl 不带结尾的 /
     */
    class ServerConfig(val baseUrl: String)

    companion object {

        /**
         * Used when the manifest carries no server_url.
         */
        private const val DEFAULT_SERVER_URL = "http://127.0.0.1:8321/"

        private var instance: NetworkManager? = null

        private var serverConfig: ServerConfig? = null

        fun getInstance(): NetworkManager {
            if (instance == null) {
                synchronized(NetworkManager::class.java) {
                    if (instance == null) {
                        instance = NetworkManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * The address is the application's meta-data "server_url" in the manifest.
         */
        fun getServerConfig(): ServerConfig {
            serverConfig?.let { return it }
            var url = DEFAULT_SERVER_URL
            val context = MyApplication.getAppContext()
            if (context != null) {
                try {
                    val info = context.packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    val configured = info.metaData?.getString("server_url")
                    if (!TextUtils.isEmpty(configured)) {
                        url = configured!!
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e("NetworkManager", "server_url not readable: $e")
                }
            }
            val config = ServerConfig(url.trimEnd('/'))
            // Before the application has a context only the default is known, so it is not kept.
            if (context != null) {
                serverConfig = config
            }
            return config
        }

        /**
         * Applied by ApiClient to every request. Answers pass through unchanged: each screen checks
         * code and shows message itself, so a failure code is not turned into an error here.
         */
        fun <T> getTransformer(): ObservableTransformer<T, T> {
            return ObservableTransformer { upstream -> upstream }
        }
    }
}
