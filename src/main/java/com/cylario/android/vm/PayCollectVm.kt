/*
 * Drives a paid-collection recording from capture to submission: a reused AudioRecorder records
 * while a RecordTimer counts down, stopping the recorder transcodes the audio, and the transcoded
 * file is then uploaded with a fetched token and submitted. Control must run in order:
 * startRecording, then stopRecording, whose transcode success stores outputPath, then
 * requestUploadToken, which chains into uploadVoice. currentTime is shared by the timer ticks and
 * the transcode callback, which both use it to work out the recorded length. Network results reach
 * the UI through lazily created SingleLiveEvent holders. Recording progress goes out through the
 * two listener interfaces and EventBus.
 */
package com.cylario.android.vm

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import audio.AudioRecorder
import audio.TranscodeCallback
import app.callback.ResultCallback
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.FinishRecordByTimeOver
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.RecordTime
import com.cylario.android.bean.ResultForGetHwUploadToken
import com.cylario.android.bean.ResultForPayCollectLists
import com.cylario.android.bean.ResultForSubmitVoice
import com.cylario.android.bean.ResultForUploadVoice
import com.cylario.android.music.AudioHelper
import com.cylario.android.vm.model.BaseViewModel
import app.constant.AppConstants
import retrofit2.Response
import timer.RecordTimer
import timer.RecordTimerListener
import app.util.PermissionHelper
import app.util.ToastHelper
import org.greenrobot.eventbus.EventBus

/**
 *付费征集的viewmodel
 */
class PayCollectVm : BaseViewModel<Any>() {
    /**
     * Callbacks for the capture stage. onInitFailed fires when startRecord returns false or there
     * is no recorder. onRecordPaused fires from cancelRecording.
     */
    interface RecordListener {
        fun onRecordStart()
        fun onMessage(message: String)
        fun onRecordStop()
        fun onRecordPaused()
        fun onInitFailed()
    }

    private var recordListener: RecordListener? = null
    private var isCancelled = false
    private val tag = "BaseViewModel"
    //录音对象
    private var recorder: AudioRecorder? = null

    private var recordTimer: RecordTimer? = null
    private var currentTime: Long = 0


    /**
     * Fed by stopRecording. onTranscodeStopped fires before transcoding starts, and only when the
     * take is kept. onTranscodeFailed fires after a toast. onTranscodeSuccess receives the output
     * path and the recorded length in seconds.
     */
    interface TranscodeListener {
        fun onTranscodeFailed()
        fun onTranscodeSuccess(outPath: String, duration: Float)
        fun onTranscodeStopped()
    }

    /**
     * Both token failures and upload failures land here as ResultForUploadVoice(false, message). A
     * successful upload carries true and the file URL. A full upload attempt therefore posts one
     * outcome here, unless AppConstants.apiClient is null.
     */
    private val uploadEvent: Lazy<SingleLiveEvent<ResultForUploadVoice>> = lazy {
        SingleLiveEvent<ResultForUploadVoice>()
    }
    /**
     * The holder is created on the first call, and later calls return the same instance, so
     * posters and observers share it.
     */
    fun getUploadEvent(): SingleLiveEvent<ResultForUploadVoice> {
        return uploadEvent.value
    }
    /**
     * 请求录音分享列表
     */
    private val listsEvent: Lazy<SingleLiveEvent<ResultForPayCollectLists>> = lazy {
        SingleLiveEvent<ResultForPayCollectLists>()
    }
    fun getListsEvent(): SingleLiveEvent<ResultForPayCollectLists> {
        return listsEvent.value
    }

    /**
     * A failed request posts null, so observers must handle a null list. If AppConstants.apiClient
     * is null, nothing is posted at all.
     */
    fun requestRecordLists(){
        AppConstants.apiClient?.getPayCollectLists(object : ResultCallback<ResultForPayCollectLists>{
            override fun onSuccess(mDatas: ResultForPayCollectLists) {
                getListsEvent().setValue(mDatas)
            }

            override fun onComplete() {
                Log.e("hsjckxkxmvcvx", "4" )
            }

            override fun onError(msg: String) {
                getListsEvent().setValue(null)
            }

        })
    }



    /**
     * 最终提交录音
     */
    private val submitEvent: Lazy<SingleLiveEvent<ResultForSubmitVoice>> = lazy {
        SingleLiveEvent<ResultForSubmitVoice>()
    }
    fun getSubmitEvent(): SingleLiveEvent<ResultForSubmitVoice> {
        return submitEvent.value
    }
    /**
     * Passes the three strings on unchanged. Success posts the server result to the submit event,
     * and an error posts null.
     */
    fun submitVoice(url: String,duration: String,list_id: String){
        AppConstants.apiClient?.submitVoice(url, duration, list_id, object : ResultCallback<ResultForSubmitVoice>{
            override fun onSuccess(mDatas: ResultForSubmitVoice) {
                getSubmitEvent().setValue(mDatas)

            }

            override fun onError(msg: String) {
                getSubmitEvent().setValue(null)
            }

            override fun onComplete() {
                Log.e("hsjckxkxmvcvx", "4" )
            }

        })
    }
    /**
     * 请求获取token
     */
    fun requestUploadToken(){
        // Requests a token for AppConstants.audioFileName. Only response code 200001 counts as
        // success: it stores the first data entry's region in AppConstants.userToken and starts
        // the upload. Any other code, or a request error, posts a token failure to the upload
        // event, and no upload is attempted.
        AppConstants.apiClient?.getUploadToken(AppConstants.audioFileName, "1", object : ResultCallback<ResultForGetHwUploadToken>{
            override fun onSuccess(mData: ResultForGetHwUploadToken) {
              if (mData.code == 200001){
                  Log.e("sjdlkjfklsdf", "1" )
                  // Assumes data holds at least one entry; with an empty list, indexing 0 throws.
                  AppConstants.userToken = mData.data[0].region
                  uploadVoice(mData)
              }else{
                  Log.e("sjdlkjfklsdf", "21" )
                  getUploadEvent().setValue(ResultForUploadVoice(false,"获取token失败"))
              }
            }

            override fun onError(msg: String) {
                Log.e("getHwUploadToken error", msg.toString())
                getUploadEvent().setValue(ResultForUploadVoice(false,"获取token失败"))
            }


            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }

    /**
     * 用获取到的token上传录音文件
     */
    private fun uploadVoice(token: ResultForGetHwUploadToken) {
        // Uploads whatever outputPath holds. Only a successful transcode in stopRecording sets it,
        // so this chain must run after onTranscodeSuccess.
        val s = ArrayList<String>()
        s.add(outputPath)
        AppConstants.apiClient?.uploadFiles(
            token.getData(),
            s,
            object : ResultCallback<Response<Void>> {
                override fun onSuccess(mDatas: Response<Void>) {
                    Log.e("hsjckxkxmvcvx", "2")
                    // Only HTTP 204 No Content counts as success, so any other status, even
                    // another 2xx, posts a failure. On success, the message field carries the URL
                    // of the first token entry.
                    if (mDatas.code() == 204) {
                        getUploadEvent().setValue( ResultForUploadVoice(true,token.getData().get(0).getUrl()) )
                    }else{
                        getUploadEvent().setValue(ResultForUploadVoice(false,"上传失败"))
                    }
                }

                override fun onError(msg: String) {
                    Log.e("hsjckxkxmvcvx", "3->$msg")
                    getUploadEvent().setValue( ResultForUploadVoice(false,"上传失败") )
                }

                override fun onComplete() {
                    Log.e("hsjckxkxmvcvx", "4" )
                }
            })
    }


    //录音时长限制 5分钟
    private var maxDuration: Long = 300 * 1000
    //转码后的文件
    private var outputPath = ""



    // region 录音采集相关
    /**
     * 检测录音权限
     */
    fun checkRecordPermission(fragmentManager: FragmentManager, warmText: String): Boolean {
        // Returns true at once when RECORD_AUDIO is already granted. Otherwise it launches the
        // request with warmText and request code 108 and returns false, so the caller has to start
        // recording again once the user has answered.
        val permissionHelper = PermissionHelper
        return if (permissionHelper.isPermissionDenied( android.Manifest.permission.RECORD_AUDIO )) {
            permissionHelper.requestPermissionsWithWarm(
                arrayOf(
                    android.Manifest.permission.RECORD_AUDIO
                ), 108, fragmentManager, warmText
            )
            false
        } else {
            true
        }
    }

    /**
     * 设置录音监听器
     * @param listener 监听器
     */
    fun setRecordListener(listener: RecordListener?) {
        this.recordListener = listener
    }

    /**
     * Posts MusicActionBean(6, null) and requests audio focus before the recorder opens. It then
     * clears the flag that cancelRecording sets.
     */
    fun startRecording(context: Context){
        EventBus.getDefault().post(MusicActionBean(6,null))
        AudioHelper.requestFocus()
        isCancelled = false
        beginRecording(context)
    }


    /**
     * 初始化开始录音参数
     */
    private fun beginRecording(context: Context) {
        // Resetting to the full limit means a stop before the first tick reports a length of 0.
        currentTime = maxDuration
        // 初始化音频录制对象
        if (recorder == null) {
            recorder = AudioRecorder(context)
        }
        // 开始录制，等待录制停止的回调
        val success = recorder?.startRecord()?:false
        // On failure no timer starts, so neither RecordTime nor FinishRecordByTimeOver is posted
        // for this attempt.
        if (success) {
            Log.e(tag, "开始录音")
            recordListener?.onRecordStart()
            startTimer()
        } else {
            Log.e(tag, "audiorecord 初始化失败")
            recordListener?.onInitFailed()
        }
    }


    /**
     * Builds a new RecordTimer of maxDuration with one-second ticks and replaces the reference.
     * stopRecording and cancelRecording therefore reset only the most recent timer.
     */
    fun startTimer(){
        recordTimer =  RecordTimer(maxDuration, 1000L)
        recordTimer?.setListener(object : RecordTimerListener{
            override fun onTick(l: Long) {
                // Keeps the tick value as long as it does not exceed currentTime. A larger value
                // is logged and drops currentTime to 0, which stopRecording reads as a full-length
                // recording.
                currentTime = if (currentTime < l){
                    //出错
                    Log.e("recordTime", "happen error->${currentTime},$l")
                    0
                }else l
                // Posts maxDuration minus the tick value, in whole seconds. For example, a tick of
                // 290000 gives 10000 ms, posted as 10. While currentTime still equals maxDuration,
                // 0 is posted.
                val left = if (currentTime != maxDuration) maxDuration - currentTime else 0
                EventBus.getDefault().post(RecordTime(left.toInt() / 1000))
                Log.e("recordTime", "${currentTime},$l")

            }

            override fun onCancel() {
                Log.e("recordTime", "onCancel")
            }

            // Only posts FinishRecordByTimeOver. Nothing here stops the recorder, so a subscriber
            // has to call stopRecording.
            override fun onFinish() {
                Log.e("recordTime", "onFinish")
                EventBus.getDefault().post(FinishRecordByTimeOver())
            }

        })
        recordTimer?.start()

    }


    /**
     * Notifies onRecordStop and resets the timer before the recorder stops. The recorder receives
     * the discard flag and reports through the callback. If there is no recorder, no callback
     * fires and the log shows null.
     */
    fun stopRecording(discard: Boolean, listener: TranscodeListener?) {
        recordListener?.onRecordStop()
        recordTimer?.reset()
        if (!discard) {
            listener?.onTranscodeStopped()
        }
        val success = recorder?.stopRecord(discard,object : TranscodeCallback{
            override fun onFailed(msg: String?) {
                Log.e("hksnvlksmjkldfsf", msg.toString())
                // Shows the toast on the current activity before telling the listener.
                ToastHelper.showToast(MyApplication.getCurrentActivity(), "转码失败")
                listener?.onTranscodeFailed()
            }

            override fun onSuccess(outPath: String) {
                // Kept for uploadVoice, which uploads this path.
                outputPath = outPath
                // Length in ms, worked out from currentTime. If it still equals maxDuration (no
                // tick yet), the length is 0. If it is 0 (an out-of-order tick), the length is the
                // full 300000. Otherwise it is maxDuration minus currentTime: currentTime 120000
                // gives 180000 ms, passed on as 180.0 seconds.
                val time = if (currentTime == maxDuration) {
                    0L
                } else {
                    if (currentTime == 0L) {
                        maxDuration
                    } else {
                        (maxDuration - currentTime)
                    }
                }
                listener?.onTranscodeSuccess(outPath, time / 1000f)
            }
        })
        Log.e(tag, "停止录音success:$success")
    }


    /**
     * Stops the count-down, flags the cancel and notifies the listener. The recorder is not
     * touched here.
     */
    fun cancelRecording() {
        recordTimer?.reset()
        isCancelled = true
        Log.e(tag, "取消录音准备")
        if (recordListener != null) {
            recordListener?.onRecordPaused()
        }
    }
    // endregion
}
