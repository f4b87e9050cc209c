/*
 * Turns a post being edited into a published article: picks photos, compresses local images,
 * uploads them and submits the release. Photos chosen with pickPhotos go to
 * compressAndCollectPics, which turns each entry into either an online URL or a local compressed
 * file path. uploadFiles then sends the local files. It first fetches upload credentials, then
 * uploads, and posts a ResultForUpload to a LiveData. publishArticle sends the final request and
 * posts its ResultForRelease to a second LiveData. Both LiveData holders are created lazily and
 * shared by every caller of this view model.
 */
package com.cylario.android.vm

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.huantansheng.easyphotos.EasyPhotos
import app.constant.AppConstants
import app.util.BitmapUtil
import app.util.ImageEngineProvider
import com.huantansheng.easyphotos.callback.SelectCallback
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.PicData
import com.cylario.android.bean.ResultForGetHwUploadToken
import com.cylario.android.bean.ResultForRelease
import com.cylario.android.bean.ResultForUpload
import android.util.Log
import com.huantansheng.easyphotos.models.album.entity.Photo
import app.callback.ResultCallback as ApiCallback
import retrofit2.Response

class Edit2PublishVm : ViewModel() {
    /**
     * Created on first access, so observers and network callbacks all see the same instance for
     * the life of the view model.
     */
    private val releaseResult: Lazy<MutableLiveData<ResultForRelease>> = lazy { MutableLiveData() }
    private val uploadResult: Lazy<MutableLiveData<ResultForUpload>> = lazy { MutableLiveData() }
    /**
     * Opens the album picker with the original-image and puzzle menus turned off, allowing up to
     * count selections. Photos are passed straight to the caller's listener.
     */
    fun pickPhotos(activity: AppCompatActivity, listener: SelectCallback, count: Int) {
        Log.e("upSelectPicToServer=ok", count.toString() + "")
        EasyPhotos.createAlbum(activity, false, false, ImageEngineProvider.getImageEngine())
            .setFileProviderAuthority("com.cylario.android.fileprovider")
            .setOriginalMenu(false, true, "")
            .setPuzzleMenu(false)
            .setCount(count)
            .start(object : SelectCallback() {
                override fun onResult(
                    photos: java.util.ArrayList<Photo>?,
                    isOriginal: Boolean
                ) {
                    listener.onResult(photos, isOriginal)
                }

                // The caller's listener gets no cancel notice; a cancel is only logged.
                override fun onCancel() {
                    Log.e("watchpic->", "onCancel")
                }
            })
    }
    fun getReleaseResult(): MutableLiveData<ResultForRelease> {
        return releaseResult.value
    }
    fun getUploadResult(): MutableLiveData<ResultForUpload> {
        return uploadResult.value
    }
    /**
     * Result code 1 marks success and 0 marks failure, as used by uploadFiles. With a null list
     * the file field is left unset rather than emptied.
     */
    private fun postUploadResult(type: String, code: Int, list: java.util.ArrayList<String>?, msg: String) {
        val result = ResultForUpload().apply {
            this.code = code
            this.type = type
            this.msg = msg
            // The list is copied into a fresh ArrayList, so later changes to hasReady do not reach
            // the posted result.
            list?.let {
                this.file = java.util.ArrayList()
                file.addAll(it)
            }
        }
        getUploadResult().value = result
    }
    /**
     * The nullable fields are passed through unchanged. If the API client is null, nothing is sent
     * and nothing is posted.
     */
    fun publishArticle(
        title: String?,
        content: String,
        locationInfo: String?,
        topTag: String?,
        jsonForCoverImage: String?,
        originSite: String?
    ) {
        val service = AppConstants.apiClient
        service?.publishRelease(
            title,
            content,
            locationInfo,
            topTag,
            jsonForCoverImage,
            originSite,
            object : ApiCallback<ResultForRelease> {
                // Observers see a null release result on any error, and the error message is
                // dropped.
                override fun onError(msg: String) {
                    getReleaseResult().value = null
                }

                override fun onSuccess(mData: ResultForRelease) {
                    getReleaseResult().value = mData
                }

                override fun onComplete() {

                }
            })
    }
    /**
     * Entries that already hold an http or https URL are kept as they are. Only local paths are
     * uploaded, and the result lists the existing URLs first, then the URLs of the new uploads.
     */
    fun uploadFiles(type: String, fileList: java.util.ArrayList<String>) {
        var total = 0//待上传数量
        val hasReady = java.util.ArrayList<String>()
        val needUpload = java.util.ArrayList<String>()
        for (file in fileList) {
            if (file.contains("http://") || file.contains("https://")) {
                hasReady.add(file)
            } else {
                needUpload.add(file)
            }
        }
        // For example, two remote URLs plus three local paths give total 3, which is also the file
        // count sent when requesting the token.
        total = needUpload.size
        // When nothing is local, success is posted at once with the remote URLs, and the network
        // is never touched.
        if (total == 0) {
            postUploadResult(type, 1, hasReady, "")
            return
        }
        val service = AppConstants.apiClient
        service?.getUploadToken(type, total.toString() + "", object :
            ApiCallback<ResultForGetHwUploadToken> {
            override fun onError(msg: String) {
                Log.e("huawei gettoken fail", msg)
                postUploadResult(type, 0, null, "token获取失败")
            }

            override fun onSuccess(mData: ResultForGetHwUploadToken) {
                // Any code other than 200001 counts as a failure, and the status goes into the
                // message.
                if (mData.getCode() != 200001) {
                    postUploadResult(type, 0, null, "token获取失败:"+mData.getStatus())
                    return
                }
                // The region of the first returned entry is stored globally in
                // AppConstants.userToken before uploading.
                val token = mData.data[0].region
                AppConstants.userToken = token
                val s = AppConstants.apiClient
                // The upload entries returned with the token are handed to the client together
                // with the local paths. Their url fields become the final URLs on success.
                s?.uploadFiles(mData.data, needUpload, object : ApiCallback<Response<Void>>{
                    override fun onError(msg: String) {
                        android.util.Log.e("hsjckxkxmvcvx","3->"+msg)
                        Log.e("huawei pic upload fail", msg)
                        postUploadResult(type, 0, null, "图片上传失败")
                    }

                    override fun onSuccess(mDatas: Response<Void>) {
                        android.util.Log.e("hsjckxkxmvcvx","2")
                        if(mDatas.code()==204) {
                            // total is shared across callbacks and counts down once per 204
                            // response. Success is posted only when it reaches zero, so three
                            // local files need three 204 responses.
                            if (--total == 0) {
                                val list = java.util.ArrayList<String>()
                                for (data in mData.data) {
                                    list.add(data.url)
                                }
                                hasReady.addAll(list)
                                postUploadResult(type, 1, hasReady, "")
                            }
                        }else{
                            // A non-204 response posts failure at once, carrying only the URLs
                            // that were remote from the start.
                            Log.e("huawei pic upload fail", mDatas.code().toString()+"")
                            postUploadResult(type, 0, hasReady, "图片上传失败")
                        }
                    }

                    override fun onComplete() {
                        android.util.Log.e("hsjckxkxmvcvx","4")
                    }
                })
            }

            override fun onComplete() {
                android.util.Log.e("complete", "**********************************")
            }
        })
    }
    /**
     * Calls listener exactly when the collected count equals total. Results from asynchronous
     * saves are appended as they arrive, so the output order can differ from the input order.
     */
    fun compressAndCollectPics(data: java.util.ArrayList<PicData>, listener: ResultCallback) {
        val pureOnLine = java.util.ArrayList<String>()
        var total = 0
        // Throws on an empty list. A last entry of type 0 is treated as a placeholder and not
        // counted.
        val isLastIsAdd = data[data.size - 1].type == 0
        total = if (isLastIsAdd) 1 else 0
        // For example, four entries whose last has type 0 give total 3.
        total = data.size - total//图片数量
        Log.e("pathlslkvxckl", "isLastIsAdd->" + isLastIsAdd + " ,total=" + total)
        for (bean in data) {
            // Remote URLs are counted as done right away, so a list of only URLs can finish inside
            // the loop.
            if (bean.url.contains("http://") || bean.url.contains("https://")) {
                pureOnLine.add(bean.url)
                Log.e("pathlslkvxckl", "该图片已上传，直接添加")
                if (pureOnLine.size == total) {
                    Log.e("pathlslkvxck2", "1")
                    listener.onResult(pureOnLine)
                }
                continue
            }
            // Only type 1 local entries are processed. Any other local entry is never added toward
            // total.
            if (bean.type == 1) {
                val context = MyApplication.getCurrentActivity()
                // A compressed copy already cached for this URL is reused without compressing
                // again.
                val f = BitmapUtil.getCacheFile(bean.url, context)
                if (f.exists()) {
                    Log.e("pathlslkvxckl", "存在该压缩图片")
                    //直接上传该缓存的压缩图片
                    pureOnLine.add(f.path)
                    Log.e("pathlslkvxckl", pureOnLine.size.toString() + "," + total)
                    if (pureOnLine.size == total) {
                        Log.e("pathlslkvxck2", "2")
                        listener.onResult(pureOnLine)
                    }

                    continue
                } else {
                    Log.e("pathlslkvxckl", "不存在该压缩图片")
                }
                // Images larger than 1920 on a side are scaled down. Smaller ones go through
                // scaleFileAsync, and both paths report the saved file path.
                if (BitmapUtil.needsScale(bean.url, 1920, 1920)) {//需要压缩，使用bitmap压缩
                    android.util.Log.e("pathlslkvxckl", "图片需要压缩")
                    BitmapUtil.scaleAndSaveBitmap(
                        bean.url,
                        1920, 1920, object : BitmapUtil.OnSavedListener {
                            override fun onSaved(path: String) {
                                Log.e("pathlslkvxckl", "saveBitmapToSD success->$path")
                                pureOnLine.add(path)
                                Log.e("pathlslkvxckl", "5 -》" + pureOnLine.size.toString() + "," + total)
                                if (pureOnLine.size == total) {
                                    Log.e("pathlslkvxckl", "3")
                                    listener.onResult(pureOnLine)
                                }
                            }
                        })
                } else {//不需要压缩
                    android.util.Log.e("pathlslkvxckl", "图片不需要压缩")
                    BitmapUtil.scaleFileAsync(bean.url, object : BitmapUtil.OnSavedListener {
                        override fun onSaved(path: String) {
                            Log.e("pathlslkvxckl", "saveBitmapToSD success2->$path")
                            pureOnLine.add(path)
                            if (pureOnLine.size == total) {
                                Log.e("pathlslkvxck2", "4")
                                listener.onResult(pureOnLine)
                            }
                        }
                    })
                }
            }
        }
    }
    /**
     * Receives the combined list of remote URLs and local compressed file paths.
     */
    interface ResultCallback {
        fun onResult(fileList: java.util.ArrayList<String>)
    }
}
