/*
 * Declares every server request the app makes as a callback-style method: the caller passes the
 * request's values plus a ResultCallback typed to the bean the answer is parsed into, and nothing
 * is returned. Most methods have a ServerApi endpoint of like name and result type. The SMS,
 * WeChat and QQ logins all answer with ResultForLogin, while ServerApi declares one login endpoint
 * besides the choice-code one. Uploads take two calls in order: getUploadToken first, then
 * uploadFiles with the DataBean list from that answer.
 */
package app.api

import app.callback.ResultCallback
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
import retrofit2.Response

/**
 * 应用的全部服务端请求，结果经 ResultCallback 在主线程回调
 */
interface ApiService {

    /**
     * Nothing is returned, so the answer reaches the caller only through callBack, and code after
     * the call runs before the result is known.
     */
    fun getToken(callBack: ResultCallback<ResultForGetToken>)

    fun getSmsCode(phone: String, type: String, callBack: ResultCallback<ResultForGetSms>)

    fun loginWithSms(phone: String, code: String, callBack: ResultCallback<ResultForLogin>)

    fun loginWithWechat(accessToken: String, unionid: String, callBack: ResultCallback<ResultForLogin>)

    /**
     * All four login methods report through ResultForLogin, so one handler type can serve every
     * login path.
     */
    fun loginWithQq(
        nick_name: String,
        head_img: String,
        qq_id: String,
        callBack: ResultCallback<ResultForLogin>
    )

    fun loginWithChoiceCode(
        user_id: String,
        choice_user_code: String,
        callBack: ResultCallback<ResultForLogin>
    )

    fun bindPhone(phone: String, code: String, callBack: ResultCallback<ResultForBindPhoneNum>)

    /**
     * No account is named in the arguments, so the server has to tell it from the request itself,
     * such as the Authorization header NetworkManager adds while a token is stored.
     */
    fun deactivateAccount(callBack: ResultCallback<ResultForCommonRsp>)

    fun uploadDeviceToken(callBack: ResultCallback<ResultForCommonRsp>)

    fun getUserInfo(callBack: ResultCallback<ResultForUserInfo>)

    fun setUserInfo(
        nickName: String,
        sex: String,
        aliAccount: String,
        callBack: ResultCallback<ResultForSetUserInfo>
    )

    /**
     * Page numbers are passed as text here and in getMyWork, getBonus and getFeedbackList.
     */
    fun getMessages(current_page: String, type: Int, callBack: ResultCallback<ResultForMsg>)

    fun markMessageRead(id: Int, type: Int, callBack: ResultCallback<ResultForMessageRead>)

    fun markAllRead(callBack: ResultCallback<ResultForMessageRead>)

    fun getMsgNum(callBack: ResultCallback<ResultForMsgNum>)

    fun deleteMessage(id: Int, callBack: ResultCallback<ResultForCommonRsp>)

    fun getStory(callBack: ResultCallback<ResultForStory>)

    fun getConfig(callBack: ResultCallback<ResultForConfig>)

    fun getAd(callBack: ResultCallback<ResultForAd>)

    fun getPrivacyMenu(callBack: ResultCallback<ResultForPrivacyMenuData>)

    fun getUpdateInfo(callBack: ResultCallback<ResultForGetUpdateInfo>)

    fun getTeenModeUseTime(callBack: ResultCallback<ResultForTeenModeUseTime>)

    /**
     * Takes no time value. MainActivity calls it from onStop only while teen mode is on, and
     * queries getTeenModeUseTime again after a success.
     */
    fun uploadRecordTime(callBack: ResultCallback<ResultForRecordTime>)

    fun verifyPassword(password: String, callBack: ResultCallback<ResultForCommonRsp>)

    fun changePassword(password: String, callBack: ResultCallback<ResultForCommonRsp>)

    fun setMsgRemind(
        noStatus: Boolean,
        isOpen: Boolean,
        time: String,
        callBack: ResultCallback<ResultForMsgRemind>
    )

    fun getMyWork(requestPage: String, callBack: ResultCallback<ResultForMyWork>)

    fun getBonus(page: String, callBack: ResultCallback<ResultForBonus>)

    fun getPayCollectLists(callBack: ResultCallback<ResultForPayCollectLists>)

    /**
     * url, duration and list_id are all strings, so the caller formats the duration itself.
     */
    fun submitVoice(
        url: String,
        duration: String,
        list_id: String,
        callBack: ResultCallback<ResultForSubmitVoice>
    )

    /**
     * Only content is required. alleyId and the picture, video, audio and duration values may be
     * null, so one call serves posts with or without media.
     */
    fun publishRelease(
        alleyId: String?,
        content: String,
        alleyPic: String?,
        alleyVideo: String?,
        alleyAudio: String?,
        mediaDuration: String?,
        callBack: ResultCallback<ResultForRelease>
    )

    /**
     * files and logFile may be null. isVoice is the same flag that getFeedbackList takes.
     */
    fun submitFeedback(
        content: String,
        files: String?,
        logFile: String?,
        isVoice: Boolean,
        callBack: ResultCallback<ResultForAddFeedBack>
    )

    fun submitVoiceFeedback(
        content: String,
        voice_id: String,
        callBack: ResultCallback<ResultForAddFeedBack>
    )

    fun getFeedbackList(
        page: String,
        isVoice: Boolean,
        callBack: ResultCallback<ResultForGetFeedBackList>
    )

    fun reportContent(
        id: String,
        report_type: String,
        content: String,
        type: String,
        callBack: ResultCallback<ResultForReport>
    )

    fun getUploadToken(
        type: String,
        limit: String,
        callBack: ResultCallback<ResultForGetHwUploadToken>
    )

    /**
     * The data list has the type of getUploadToken's answer, so that call must come first. The
     * result is Retrofit's raw Response<Void>, not a bean: no body is parsed, and success has to
     * be read from the HTTP status.
     */
    fun uploadFiles(
        data: List<ResultForGetHwUploadToken.DataBean>,
        filePath: ArrayList<String>,
        callBack: ResultCallback<Response<Void>>
    )

    fun getBuyPackages(callBack: ResultCallback<ResultForBuyPackagesInfo>)

    fun getPayConfig(callBack: ResultCallback<ResultForPayConfig>)

    fun createOrder(pay_type: String, product_id: String, callBack: ResultCallback<ResultForOrder>)

    fun getPayStatus(callBack: ResultCallback<ResultForPayStatus>)
}
