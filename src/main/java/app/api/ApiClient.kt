/*
 * Turns each backend operation into a parameter map and passes the Retrofit Observable for it to
 * subscribe2, which runs the request off the main thread and reports the result through a
 * ResultCallback. No method returns data; results arrive only through the callback. Each method
 * gets the service from the NetworkManager singleton at call time and force-unwraps it, so a null
 * service throws in the caller before any request is made. Uploads take two steps: getUploadToken
 * returns a list of DataBean entries, and uploadFiles pairs those entries with local paths by
 * index.
 */
package app.api

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import app.callback.ResultCallback
import app.common.AppInfo
import app.common.SignUtils
import app.constant.AppConstants
import app.network.NetworkManager
import app.util.TeenModeManager
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.ResultForAd
import com.cylario.android.bean.ResultForAddFeedBack
import com.cylario.android.bean.ResultForBindPhoneNum
import com.cylario.android.bean.ResultForBonus
import com.cylario.android.bean.ResultForBuyPackagesInfo
import com.cylario.android.bean.ResultForCommonRsp
import com.cylario.android.bean.ResultForConfig
import com.cylario.android.bean.ResultForGetFeedBackList
import com.cylario.android.bean.ResultForGetHwUploadToken
import com.cylario.android.bean.ResultForGetSms
import com.cylario.android.bean.ResultForGetToken
import com.cylario.android.bean.ResultForGetUpdateInfo
import com.cylario.android.bean.ResultForLogin
import com.cylario.android.bean.ResultForMessageRead
import com.cylario.android.bean.ResultForMsg
import com.cylario.android.bean.ResultForMsgNum
import com.cylario.android.bean.ResultForMsgRemind
import com.cylario.android.bean.ResultForMyWork
import com.cylario.android.bean.ResultForOrder
import com.cylario.android.bean.ResultForPayCollectLists
import com.cylario.android.bean.ResultForPayConfig
import com.cylario.android.bean.ResultForPayStatus
import com.cylario.android.bean.ResultForPrivacyMenuData
import com.cylario.android.bean.ResultForRecordTime
import com.cylario.android.bean.ResultForRelease
import com.cylario.android.bean.ResultForReport
import com.cylario.android.bean.ResultForSetUserInfo
import com.cylario.android.bean.ResultForStory
import com.cylario.android.bean.ResultForSubmitVoice
import com.cylario.android.bean.ResultForTeenModeUseTime
import com.cylario.android.bean.ResultForUserInfo
import com.umeng.analytics.AnalyticsConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.net.URLEncoder
import java.util.Date

/**
 * Implements ApiService by delegating to the service NetworkManager provides. The methods shown
 * read shared values through MyApplication, AppInfo, AppConstants and TeenModeManager rather than
 * through the context property.
 */
class ApiClient(var context: Context) : ApiService {

    /**
     * Signs a plain concatenation: the key (prefix and suffix joined by "_", so "a" and "b" give
     * "a_b"), the literal 1.1.0, the secret, "android", the datetime and "test". SignUtils.sign
     * turns that into the sign value. Only sign and datetime are sent. The same datetime string
     * goes into both, so the server can rebuild the same input.
     */
    override fun getToken(callBack: ResultCallback<ResultForGetToken>) {
        val key: String = AppInfo.getKeyPrefix() + "_" + AppInfo.getKeySuffix()
        val secret: String = AppInfo.getSecret()
        val datetime = Date().time.toString()
        val sign = SignUtils.sign(key + "1.1.0" + secret + "android" + datetime + "test")

        var params = ArrayMap<String, String>()
        params.put("sign", sign)
        params.put("datetime", datetime)
        subscribe2(NetworkManager.getInstance().getApiService()?.getToken(params)!!, callBack)
    }

    override fun submitVoiceFeedback(
        content: String,
        voice_id: String,
        callBack: ResultCallback<ResultForAddFeedBack>
    ) {
        var params = ArrayMap<String, String>()
        params.put("content", content)
        // Always sends type "1", which submitFeedback also sends when isVoice is false. This
        // request also carries voice_id.
        params.put("type", "1")
        params.put("voice_id", voice_id)
        subscribe2(NetworkManager.getInstance().getApiService()?.addFeedBack(params)!!, callBack)
    }

    override fun getPayConfig(callBack: ResultCallback<ResultForPayConfig>) {
        // Sends an empty parameter map. The call takes no inputs.
        var params = ArrayMap<String, String>()
        subscribe2(NetworkManager.getInstance().getApiService()?.getPayConfig(params)!!, callBack)
    }

    override fun getMyWork(
        requestPage: String,
        callBack: ResultCallback<ResultForMyWork>
    ) {
        // The page string goes straight to the service method and is not placed in a map.
        subscribe2(NetworkManager.getInstance().getApiService()?.getMyWork(requestPage)!!, callBack)
    }

    override fun verifyPassword(
        password: String,
        callBack: ResultCallback<ResultForCommonRsp>
    ) {

        var params = ArrayMap<String, String>()
        params.put("password", password)
        subscribe2(NetworkManager.getInstance().getApiService()?.verifyPassword(params)!!, callBack)
    }

    override fun getPrivacyMenu(
        callBack: ResultCallback<ResultForPrivacyMenuData>
    ) {
        subscribe2(NetworkManager.getInstance().getApiService()?.getPrivacyMenu()!!, callBack)
    }

    override fun getUpdateInfo(
        callBack: ResultCallback<ResultForGetUpdateInfo>
    ) {
        val params = ArrayMap<String, String>()
        // getChannel can return null. The null is replaced with "" so the channel key is always
        // present.
        var channel = AnalyticsConfig.getChannel(MyApplication.getAppContext())
        if (channel == null) {
            channel = ""
        }
        params.put("channel", channel)
        // Sends the same fixed literal that getToken folds into its signature.
        params.put("version", "1.1.0")
        // Sends the API level as decimal text. For example, SDK_INT 33 is sent as "33".
        params.put("system_version", Build.VERSION.SDK_INT.toString())
        subscribe2(NetworkManager.getInstance().getApiService()?.getUpdateInfo(params)!!, callBack)

    }

    override fun changePassword(
        password: String,
        callBack: ResultCallback<ResultForCommonRsp>
    ) {
        var params = ArrayMap<String, String>()
        params.put("password", password)
        subscribe2(NetworkManager.getInstance().getApiService()?.changePassword(params)!!, callBack)
    }

    override fun submitVoice(
        url: String, duration: String, list_id: String,
        callBack: ResultCallback<ResultForSubmitVoice>
    ) {
        var params = ArrayMap<String, String>()
        params.put("url", url)
        params.put("duration", duration)
        params.put("list_id", list_id)

        subscribe2(NetworkManager.getInstance().getApiService()?.submitVoice(params)!!, callBack)
    }

    override fun setMsgRemind(
        noStatus: Boolean, isOpen: Boolean, time: String,
        callBack: ResultCallback<ResultForMsgRemind>
    ) {
        var params = ArrayMap<String, String>()
        var open = "0"
        // When noStatus is true the map stays empty and the request carries no parameters.
        // Otherwise, for example, isOpen=true and time="21:00" give is_open=1 and time=21:00.
        if (!noStatus) {
            open = if (isOpen) "1" else "0"
            params.put("is_open", open)
            params.put("time", time)
        }
        subscribe2(NetworkManager.getInstance().getApiService()?.setMsgRemind(params)!!, callBack)
    }

    override fun submitFeedback(
        content: String,
        files: String?,
        logFile: String?,
        isVoice: Boolean,
        callBack: ResultCallback<ResultForAddFeedBack>
    ) {
        var params = ArrayMap<String, String>()
        params.put("content", content)
        // A null files or logFile leaves its key out of the request entirely, rather than sending
        // an empty value.
        if (files != null) {
            params.put("files", files)
        }
        if (logFile != null) {
            params.put("log_file", logFile)
        }
        // Voice feedback is sent as type "2" and text feedback as type "1". getFeedbackList uses
        // the same mapping.
        params.put("type", if (isVoice) "2" else "1")
        subscribe2(NetworkManager.getInstance().getApiService()?.addFeedBack(params)!!, callBack)
    }

    override fun bindPhone(
        phone: String,
        code: String,
        callBack: ResultCallback<ResultForBindPhoneNum>
    ) {
        var params = ArrayMap<String, String>()
        params.put("phone", phone)
        // The verification code is sent under sms_code, the same key loginWithSms uses.
        params.put("sms_code", code)
        subscribe2(NetworkManager.getInstance().getApiService()?.bindPhone(params)!!, callBack)
    }

    override fun deactivateAccount(
        callBack: ResultCallback<ResultForCommonRsp>
    ) {
        subscribe2(NetworkManager.getInstance().getApiService()?.deactivateAccount()!!, callBack)
    }

    override fun publishRelease(
        alleyId: String?,
        content: String,
        alleyPic: String?,
        alleyVideo: String?,
        alleyAudio: String?,
        mediaDuration: String?,
        callBack: ResultCallback<ResultForRelease>
    ) {
        Log.e("1211111111111111111","*************************"+alleyPic)
        val params = ArrayMap<String, String>()
        // Content is trimmed before sending. Every null optional argument below is omitted rather
        // than sent empty, so a text-only post carries just content.
        params.put("content", content.trim())
        if (alleyPic != null) {
            params.put("alley_pic", alleyPic)
        }
        if (alleyVideo != null) {
            params.put("alley_video", alleyVideo)
        }
        if (alleyAudio != null) {
            params.put("alley_audio", alleyAudio)
        }
        if (mediaDuration != null) {
            params.put("media_duration", mediaDuration)
        }
        if (alleyId != null) {
            params.put("alley_id", alleyId)
        }
        subscribe2(NetworkManager.getInstance().getApiService()?.publishRelease(params)!!, callBack)
    }

    override fun getBonus(page: String, callBack: ResultCallback<ResultForBonus>) {
        subscribe2(NetworkManager.getInstance().getApiService()?.getBonus(page)!!, callBack)
    }

    /**
     * 订阅请求并把结果回调给 callBack
     */
    fun <T : Any> subscribe2(observable: Observable<T>, callBack: ResultCallback<T>) {
        // subscribeOn puts the request on the io scheduler and unsubscribeOn does disposal there
        // too. observeOn switches delivery to the main thread, and NetworkManager's transformer is
        // applied after that switch. Errors reach the callback only as e.toString(). Each onNext
        // becomes one onSuccess, so a merged stream can call onSuccess several times before
        // onComplete.
        observable?.subscribeOn(Schedulers.io())?.unsubscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.compose(NetworkManager.getTransformer<T>())?.subscribe(object : DisposableObserver<T>() {
                override fun onComplete() {
                    callBack.onComplete()
                }

                override fun onError(e: Throwable) {
                    callBack.onError(e.toString())
                }

                override fun onNext(t: T) {
                    callBack.onSuccess(t)
                }
            })
    }
    /**
     * 上传文件
     */
    override fun uploadFiles(
        data: List<ResultForGetHwUploadToken.DataBean>,
        filePath: ArrayList<String>,
        callBack: ResultCallback<Response<Void>>
    ) {
        // Loops over data.size and reads filePath at the same index. filePath must therefore have
        // at least as many entries as data, and entry i is uploaded with the credentials in
        // data[i].
        var dataCount = data.size
        val observableList: MutableList<Observable<Response<Void>>> =
            java.util.ArrayList<Observable<Response<Void>>>()

        for (i in 0 until dataCount) {
            var body: MutableList<MultipartBody.Part> = java.util.ArrayList()
            // The six credential fields from the token entry go in before the file part. The file
            // is added last.
            body.add(MultipartBody.Part.createFormData("key", data.get(i).key))
            body.add(MultipartBody.Part.createFormData("x-obs-acl", data.get(i).xobsacl))
            body.add(MultipartBody.Part.createFormData("content-type", data.get(i).contentType))
            body.add(MultipartBody.Part.createFormData("policy", data.get(i).policy))
            body.add(MultipartBody.Part.createFormData("accessKeyId", data.get(i).accessKeyId))
            body.add(MultipartBody.Part.createFormData("signature", data.get(i).signature))

            // A fresh multipart part list is built for each file, so no fields are shared between
            // uploads.
            val file: File = File(filePath.get(i))
            // The file name is URL-encoded as UTF-8 before use as the part's filename. For
            // example, "a b.jpg" becomes "a+b.jpg" and non-ASCII characters become %XX escapes.
            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            body.add(
                MultipartBody.Part.createFormData(
                    "file",
                    URLEncoder.encode(file.name, "utf-8"),
                    requestBody
                )
            )
            // Each upload is only built here. No request starts until subscribe2 subscribes to the
            // merged stream.
            observableList.add(
                NetworkManager.getInstance().getApiService()?.uploadFile(body)!!
            )
        }

        // merge subscribes to all uploads at once. onSuccess fires once per response, in
        // completion order rather than list order. The first failure ends the stream with onError.
        // With an empty data list the merged stream completes at once, so only onComplete is
        // called.
        subscribe2(Observable.merge(observableList), callBack)
    }

    /**
     * 获取文件上传凭证
     */
    override fun getUploadToken(
        type: String,
        limit: String,
        callBack: ResultCallback<ResultForGetHwUploadToken>
    ) {
        // The DataBean list in the response is what uploadFiles takes as its data argument. limit
        // is passed through unchanged.
        var params = ArrayMap<String, String>()
        params.put("type", type)
        params.put("limit", limit)

        subscribe2(NetworkManager.getInstance().getApiService()?.getUploadToken(params)!!, callBack)
    }

    /**
     * 获取青少年模式时间
     */
    override fun getTeenModeUseTime(
        callBack: ResultCallback<ResultForTeenModeUseTime>
    ) {
        subscribe2(
            NetworkManager.getInstance().getApiService()?.getTeenModeUseTime()!!,
            callBack
        )
    }

    /**
     * 登录
     * type	类型 1=手机号 2=微信 3=QQ
     */
    override fun loginWithWechat(
        accessToken: String,
        unionid: String,
        callBack: ResultCallback<ResultForLogin>
    ) {
        var params = ArrayMap<String, String>()
        // WeChat login uses type "2". The access token is sent as code and the unionid as open_id.
        params.put("type", "2")
        params.put("code", accessToken)
        params.put("open_id", unionid)
        subscribe2(NetworkManager.getInstance().getApiService()?.login(params)!!, callBack)
    }

    /**
     * 举报接口
     */
    override fun reportContent(
        id: String,
        report_type: String,
        content: String,
        type: String,
        callBack: ResultCallback<ResultForReport>
    ) {
        var params = ArrayMap<String, String>()
        // All four values are sent as given, with no checks for empty input.
        params.put("id", id)
        params.put("report_type", report_type)
        params.put("content", content)
        params.put("type", type)
        subscribe2(NetworkManager.getInstance().getApiService()?.reportContent(params)!!, callBack)
    }

    override fun getAd(callBack: ResultCallback<ResultForAd>) {
        // Takes no parameters.
        subscribe2(NetworkManager.getInstance().getApiService()?.getAd()!!, callBack)
    }

    /**
     * 获取支付状态
     */
    override fun getPayStatus(callBack: ResultCallback<ResultForPayStatus>) {
        var params = ArrayMap<String, String>()
        // out_trade_no is read from AppConstants.defaultTitle at call time. Whatever that field
        // holds when this runs is the order number sent.
        params.put("out_trade_no", AppConstants.defaultTitle)
        subscribe2(NetworkManager.getInstance().getApiService()?.getPayStatus(params)!!, callBack)
    }

    /**
     * 绑定设备
     */
    override fun uploadDeviceToken(callBack: ResultCallback<ResultForCommonRsp>) {
        var params = ArrayMap<String, String>()
        // The device_token is whatever AppConstants.deviceToken holds at call time.
        params.put("device_token", AppConstants.deviceToken)
        // The same token value is written to the log before the request.
        Log.e("sjdklfjsdlkf", AppConstants.deviceToken)
        subscribe2(NetworkManager.getInstance().getApiService()?.uploadDeviceToken(params)!!, callBack)
    }

    override fun markMessageRead(
        id: Int,
        type: Int,
        callBack: ResultCallback<ResultForMessageRead>
    ) {
        var params = ArrayMap<String, String>()
        // The integer arguments are sent as decimal text. For example, id 42 is sent as "42".
        params.put("id", id.toString())
        params.put("type", type.toString())
        subscribe2(NetworkManager.getInstance().getApiService()?.markMessageRead(params)!!, callBack)
    }

    override fun getPayCollectLists(callBack: ResultCallback<ResultForPayCollectLists>) {
        // Takes no parameters.
        subscribe2(NetworkManager.getInstance().getApiService()?.getPayCollectLists()!!, callBack)
    }

    override fun getStory(callBack: ResultCallback<ResultForStory>) {
        // The service call is made and unwrapped separately, with a log line in between. Behaviour
        // is otherwise the same as the other no-argument calls.
        val observable = NetworkManager.getInstance().getApiService()?.getStory()
        Log.e("storybena","getStory")
        subscribe2(observable!!, callBack)
    }

    override fun getUserInfo(callBack: ResultCallback<ResultForUserInfo>) {
        // Takes no parameters. The server decides which user is meant.
        subscribe2(NetworkManager.getInstance().getApiService()?.getUserInfo()!!, callBack)
    }

    override fun getMessages(
        current_page: String,
        type: Int,
        callBack: ResultCallback<ResultForMsg>
    ) {
        var params = ArrayMap<String, String>()
        // The page number comes from the caller, but the page size is always 10.
        params.put("page", current_page)
        params.put("perpage", "10")
        params.put("type", type.toString())
        subscribe2(NetworkManager.getInstance().getApiService()?.getMessages(params)!!, callBack)
    }

    override fun setUserInfo(
        nickName: String,
        sex: String,
        aliAccount: String,
        callBack: ResultCallback<ResultForSetUserInfo>
    ) {
        var params = ArrayMap<String, String>()
        // TextUtils.isEmpty skips empty strings. A caller can update one field by passing "" for
        // the others, which leaves those keys out of the request.
        if (!TextUtils.isEmpty(nickName)) {
            params.put("nickname", nickName)
        }

        if (!TextUtils.isEmpty(sex)) {
            params.put("sex", sex)
        }
        if (!TextUtils.isEmpty(aliAccount)) {
            params.put("ali_account", aliAccount)
        }
        subscribe2(NetworkManager.getInstance().getApiService()?.setUserInfo(params)!!, callBack)
    }

    override fun getMsgNum(callBack: ResultCallback<ResultForMsgNum>) {
        // Takes no parameters.
        subscribe2(NetworkManager.getInstance().getApiService()?.getMsgNum()!!, callBack)
    }

    override fun getFeedbackList(
        page: String,
        isVoice: Boolean,
        callBack: ResultCallback<ResultForGetFeedBackList>
    ) {
        var params = ArrayMap<String, String>()
        // page is sent as given. type follows the voice/text mapping used by submitFeedback.
        params.put("page", page)
        params.put("type", if (isVoice) "2" else "1")
        subscribe2(NetworkManager.getInstance().getApiService()?.getFeedbackList(params)!!, callBack)
    }

    override fun getConfig(callBack: ResultCallback<ResultForConfig>) {
        // Takes no parameters.
        subscribe2(NetworkManager.getInstance().getApiService()?.getConfig()!!, callBack)
    }

    override fun deleteMessage(
        id: Int,
        callBack: ResultCallback<ResultForCommonRsp>
    ) {

        // The id goes straight to the service method instead of a map.
        subscribe2(NetworkManager.getInstance().getApiService()?.deleteMessage(id)!!, callBack)
    }

    override fun loginWithSms(
        phone: String,
        code: String,
        callBack: ResultCallback<ResultForLogin>
    ) {
        var params = ArrayMap<String, String>()
        // SMS login uses type "1" and sends the code under sms_code. bindPhone uses the same key.
        params.put("type", "1")
        params.put("phone", phone)
        params.put("sms_code", code)
        subscribe2(NetworkManager.getInstance().getApiService()?.login(params)!!, callBack)
    }

    override fun loginWithChoiceCode(
        user_id: String, choice_user_code: String,
        callBack: ResultCallback<ResultForLogin>
    ) {
        var params = ArrayMap<String, String>()
        // Unlike the other logins, this goes to loginWithChoiceCode and sends no type value.
        params.put("user_id", user_id)
        params.put("choice_user_code", choice_user_code)
        subscribe2(NetworkManager.getInstance().getApiService()?.loginWithChoiceCode(params)!!, callBack)
    }

    override fun createOrder(
        pay_type: String,
        product_id: String,
        callBack: ResultCallback<ResultForOrder>
    ) {
        var params = ArrayMap<String, String>()
        // Both values are sent as given. A later getPayStatus call reads the order number from
        // AppConstants, not from this method.
        params.put("pay_type", pay_type)
        params.put("product_id", product_id)
        subscribe2(NetworkManager.getInstance().getApiService()?.createOrder(params)!!, callBack)
    }

    override fun markAllRead(
        callBack: ResultCallback<ResultForMessageRead>
    ) {
        // Takes no parameters and marks every message on the server side.
        subscribe2(NetworkManager.getInstance().getApiService()?.markAllRead()!!, callBack)
    }

    override fun getBuyPackages(
        callBack: ResultCallback<ResultForBuyPackagesInfo>
    ) {
        // Sends an empty map, like getPayConfig.
        var params = ArrayMap<String, String>()
        subscribe2(NetworkManager.getInstance().getApiService()?.getBuyPackages(params)!!, callBack)
    }

    override fun getSmsCode(
        phone: String,
        type: String,
        callBack: ResultCallback<ResultForGetSms>
    ) {
        val params = ArrayMap<String, String>()
        // type is passed through unchanged, so the caller picks the purpose of the code.
        params.put("phone", phone)
        params.put("type", type)
        subscribe2(NetworkManager.getInstance().getApiService()?.getSmsCode(params)!!, callBack)
    }

    override fun loginWithQq(
        nick_name: String,
        head_img: String,
        qq_id: String,
        callBack: ResultCallback<ResultForLogin>
    ) {
        var params = ArrayMap<String, String>()
        // QQ login uses type "3". It sends the profile name and avatar along with qq_id.
        params.put("type", "3")
        params.put("nick_name", nick_name)
        params.put("head_img", head_img)
        params.put("qq_id", qq_id)
        subscribe2(NetworkManager.getInstance().getApiService()?.login(params)!!, callBack)
    }

    /**
     * 上传青少年模式的使用时长到服务器，单位minute
     */
    override fun uploadRecordTime(callBack: ResultCallback<ResultForRecordTime>) {
        // The last total known to the server is read through the application context. The current
        // local total is read through the current activity.
        val lastTime =
            TeenModeManager.getTodayUseTimeFromServer(
                MyApplication.getAppContext()
            )
        var time =
            TeenModeManager.getTodayUseTime(MyApplication.getCurrentActivity())
        var params = ArrayMap<String, String>()
        // Only the increase since the server's total is sent, with both readings treated as
        // milliseconds and converted to minutes. Float division keeps the fraction. For example,
        // 900000 minus 300000 gives 600000 ms, which is sent as "10.0", and a 90000 ms difference
        // is sent as "1.5".
        params.put("time", ((time - lastTime) / 1000f / 60f).toString())

        // The same unwrap-and-subscribe path as the other methods. The server's stored total is
        // not updated locally here.
        subscribe2(
            NetworkManager.getInstance()
                .getApiService()
                ?.uploadRecordTime(params)!!, callBack
        )

    }
}
