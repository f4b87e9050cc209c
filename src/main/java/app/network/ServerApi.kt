/*
 * Describes the server's HTTP endpoints for Retrofit. NetworkManager builds the implementation
 * with the Gson converter and the RxJava2 call adapter, so each call returns a cold Observable
 * that sends its request only when subscribed. No path has a leading slash, so Retrofit appends
 * each one to the base URL, which NetworkManager ends with exactly one slash. Most POSTs are
 * form-encoded from a FieldMap, so the caller builds the whole form, field names included. The
 * Authorization header is added by NetworkManager's interceptor rather than declared here.
 */
package app.network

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
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * 服务端接口（Retrofit）：ApiClient 的每个请求对应这里的一个端点
 */
interface ServerApi {

    /**
     * Each FieldMap entry becomes one form field. For bean-typed results like this one, a non-2xx
     * status ends the Observable with an HttpException rather than emitting a bean.
     */
    @FormUrlEncoded
    @POST("api/token")
    fun getToken(@FieldMap params: Map<String, String>): Observable<ResultForGetToken>

    @FormUrlEncoded
    @POST("api/sms/send")
    fun getSmsCode(@FieldMap params: Map<String, String>): Observable<ResultForGetSms>

    /**
     * ApiService has SMS, WeChat and QQ logins, and this is the only login endpoint declared here
     * apart from the choice-code one.
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@FieldMap params: Map<String, String>): Observable<ResultForLogin>

    @FormUrlEncoded
    @POST("api/login/choice")
    fun loginWithChoiceCode(@FieldMap params: Map<String, String>): Observable<ResultForLogin>

    @FormUrlEncoded
    @POST("api/user/bind-phone")
    fun bindPhone(@FieldMap params: Map<String, String>): Observable<ResultForBindPhoneNum>

    @POST("api/user/deactivate")
    fun deactivateAccount(): Observable<ResultForCommonRsp>

    @FormUrlEncoded
    @POST("api/user/device-token")
    fun uploadDeviceToken(@FieldMap params: Map<String, String>): Observable<ResultForCommonRsp>

    /**
     * Shares its path with setUserInfo below, and only the HTTP method tells read (GET) from write
     * (POST).
     */
    @GET("api/user/info")
    fun getUserInfo(): Observable<ResultForUserInfo>

    @FormUrlEncoded
    @POST("api/user/info")
    fun setUserInfo(@FieldMap params: Map<String, String>): Observable<ResultForSetUserInfo>

    @FormUrlEncoded
    @POST("api/messages")
    fun getMessages(@FieldMap params: Map<String, String>): Observable<ResultForMsg>

    @FormUrlEncoded
    @POST("api/messages/read")
    fun markMessageRead(@FieldMap params: Map<String, String>): Observable<ResultForMessageRead>

    @POST("api/messages/read-all")
    fun markAllRead(): Observable<ResultForMessageRead>

    @GET("api/messages/num")
    fun getMsgNum(): Observable<ResultForMsgNum>

    /**
     * Unlike its neighbours, it sends one named field. The Int is written as decimal text, e.g. 7
     * becomes id=7.
     */
    @FormUrlEncoded
    @POST("api/works/delete")
    fun deleteMessage(@Field("id") id: Int): Observable<ResultForCommonRsp>

    @GET("api/story")
    fun getStory(): Observable<ResultForStory>

    @GET("api/config")
    fun getConfig(): Observable<ResultForConfig>

    @GET("api/ad")
    fun getAd(): Observable<ResultForAd>

    @GET("api/privacy-menu")
    fun getPrivacyMenu(): Observable<ResultForPrivacyMenuData>

    @FormUrlEncoded
    @POST("api/update")
    fun getUpdateInfo(@FieldMap params: Map<String, String>): Observable<ResultForGetUpdateInfo>

    /**
     * The same path serves reading by GET and uploading by POST (uploadRecordTime).
     */
    @GET("api/teen/use-time")
    fun getTeenModeUseTime(): Observable<ResultForTeenModeUseTime>

    @FormUrlEncoded
    @POST("api/teen/use-time")
    fun uploadRecordTime(@FieldMap params: Map<String, String>): Observable<ResultForRecordTime>

    @FormUrlEncoded
    @POST("api/teen/verify")
    fun verifyPassword(@FieldMap params: Map<String, String>): Observable<ResultForCommonRsp>

    @FormUrlEncoded
    @POST("api/teen/password")
    fun changePassword(@FieldMap params: Map<String, String>): Observable<ResultForCommonRsp>

    @FormUrlEncoded
    @POST("api/remind")
    fun setMsgRemind(@FieldMap params: Map<String, String>): Observable<ResultForMsgRemind>

    @GET("api/works")
    fun getMyWork(@Query("page") page: String): Observable<ResultForMyWork>

    @GET("api/bonus")
    fun getBonus(@Query("page") page: String): Observable<ResultForBonus>

    @GET("api/collect")
    fun getPayCollectLists(): Observable<ResultForPayCollectLists>

    @FormUrlEncoded
    @POST("api/works")
    fun submitVoice(@FieldMap params: Map<String, String>): Observable<ResultForSubmitVoice>

    @FormUrlEncoded
    @POST("api/release")
    fun publishRelease(@FieldMap params: Map<String, String>): Observable<ResultForRelease>

    @FormUrlEncoded
    @POST("api/feedback")
    fun addFeedBack(@FieldMap params: Map<String, String>): Observable<ResultForAddFeedBack>

    @FormUrlEncoded
    @POST("api/feedback/list")
    fun getFeedbackList(@FieldMap params: Map<String, String>): Observable<ResultForGetFeedBackList>

    @FormUrlEncoded
    @POST("api/report")
    fun reportContent(@FieldMap params: Map<String, String>): Observable<ResultForReport>

    @FormUrlEncoded
    @POST("api/upload/token")
    fun getUploadToken(@FieldMap params: Map<String, String>): Observable<ResultForGetHwUploadToken>

    /**
     * Multipart: the parts go out as the caller built them. With Response<Void>, the RxJava2
     * adapter emits the response for any HTTP status, so a 4xx or 5xx arrives in onNext and only
     * network failures reach onError. The path has no api/ prefix, unlike every other endpoint
     * here.
     */
    @Multipart
    @POST("upload")
    fun uploadFile(@Part parts: List<MultipartBody.Part>): Observable<Response<Void>>

    /**
     * The pay endpoints are all form POSTs, including ones that only read, such as packages and
     * config.
     */
    @FormUrlEncoded
    @POST("api/pay/packages")
    fun getBuyPackages(@FieldMap params: Map<String, String>): Observable<ResultForBuyPackagesInfo>

    @FormUrlEncoded
    @POST("api/pay/config")
    fun getPayConfig(@FieldMap params: Map<String, String>): Observable<ResultForPayConfig>

    @FormUrlEncoded
    @POST("api/pay/order")
    fun createOrder(@FieldMap params: Map<String, String>): Observable<ResultForOrder>

    @FormUrlEncoded
    @POST("api/pay/status")
    fun getPayStatus(@FieldMap params: Map<String, String>): Observable<ResultForPayStatus>
}
