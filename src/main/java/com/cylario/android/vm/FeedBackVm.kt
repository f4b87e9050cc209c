/*
 * Loads and submits user feedback through AppConstants.apiClient and publishes each result to
 * observers, using a null value to mean the request failed. It also turns the picked media into
 * local file paths ready for upload, reusing cached compressed copies or making them first.
 * Uploading takes two steps: requestHwUploadToken fetches one upload target per file, then
 * uploadImagesToHw sends the files and posts a single ResultForUpload to uploadEvent. When
 * apiClient is null, no request is made and no event fires.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.ResultCallback
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.ResultForAddFeedBack
import com.cylario.android.bean.ResultForGetFeedBackList
import com.cylario.android.bean.ResultForGetHwUploadToken
import com.cylario.android.bean.ResultForUpload
import com.cylario.android.bean.VideoPicData
import app.constant.AppConstants
import retrofit2.Response
import app.util.BitmapUtil

class FeedBackVm:ViewModel() {
    /**
     * The declared type is nullable, but the lazy initializer always creates the holder. Observers
     * get either the page data or null when the request fails.
     */
    val feedBackListEvent: SingleLiveEvent<ResultForGetFeedBackList?>?
            by lazy { SingleLiveEvent<ResultForGetFeedBackList?>() }

    /**
     * The page number is sent as a string. isFirstPage is passed to the client unchanged.
     */
    fun getFeedBackList(page:Int,isFirstPage:Boolean) {
        AppConstants.apiClient?.getFeedbackList(
            page.toString(),isFirstPage,object : ResultCallback<ResultForGetFeedBackList> {
                override fun onSuccess(mData: ResultForGetFeedBackList) {
                    feedBackListEvent?.setValue(mData)
                }

                override fun onError(msg: String) {
                    Log.e("ksldjflsdkfl",msg)
                    // Posting null instead of leaving the value alone lets the screen stop loading
                    // and show the failure.
                    feedBackListEvent?.setValue(null)
                }

                override fun onComplete() {
                    Log.e("complete","**********************************")
                }
            }
        )
    }
    val addFeedBackEvent: SingleLiveEvent<ResultForAddFeedBack?>
            by lazy { SingleLiveEvent<ResultForAddFeedBack?>() }
    /**
     * contact and contactType may be null and are passed through unchanged. On success the
     * response is posted, and on error null is posted.
     */
    fun addFeedBack(content:String,contact:String?,contactType:String?,isAnonymous:Boolean){
        AppConstants.apiClient?.submitFeedback(
            content,contact,contactType,isAnonymous,object : ResultCallback<ResultForAddFeedBack> {
                override fun onSuccess(mData: ResultForAddFeedBack) {
                    addFeedBackEvent.setValue(mData)
                }

                override fun onError(msg: String) {
                    addFeedBackEvent.setValue(null)
                }

                override fun onComplete() {
                    Log.e("complete","**********************************")
                }
            }
        )
    }

    /**
     * Unlike the feedback events, this holder carries both success and failure, told apart by
     * ResultForUpload.code.
     */
    val uploadEvent: MutableLiveData<ResultForUpload>
            by lazy { MutableLiveData<ResultForUpload>() }
    /**
     * Callers pass code 1 for success and 0 for failure, with msg holding the failure text. The
     * file list is copied into a new list only when it is non-null, so failures leave result.file
     * at its default.
     */
    private fun postUploadResult(type:String,code:Int,file:ArrayList<String>?,msg:String){
        val result = ResultForUpload()
        result.code =  code
        result.type =  type
        result.msg = msg
        if(file!=null) {
            result.file =  ArrayList()
            result.file.addAll(file)
        }
        // Assigning value goes through LiveData.setValue, which LiveData requires to run on the
        // main thread.
        uploadEvent.value = result
    }

    /**
     * Collects a local path for each item with type 1. It calls listener.onResult once the count
     * of collected paths reaches total. Images may finish saving asynchronously, so the order of
     * the paths follows completion order rather than the order of the input array.
     */
    fun prepareImagePaths(
        array:ArrayList<VideoPicData>,
        listener:Edit2PublishVm.ResultCallback){
        val lPaths = ArrayList<String>()
        // A trailing item of type 0 is left out of the count. For example, four items ending in
        // type 0 give total 3, so onResult fires once the third path is added. An empty array
        // throws IndexOutOfBoundsException here.
        val isLastIsAdd = array[array.size - 1].type == 0
        val total = array.size - if (isLastIsAdd) 1 else 0
        Log.e("pathlslkvxckl","isLastIsAdd->$isLastIsAdd ,total=$total")
        for ( item in array) {
            if(item.type==1){
                if(item.isVideo){
                    // Videos are used as is, without compression.
                    lPaths.add(item.url)
                    if (lPaths.size == total) {
                        Log.e("pathlslkvxck2","22")
                        listener.onResult(lPaths)
                    }
                }else{
                    // Looks for an already compressed copy of this image, so a repeated call does
                    // not compress it again.
                    val photoFile = BitmapUtil.getCacheFile(item.url, MyApplication.getCurrentActivity())
                    if(photoFile.exists()){
                        Log.e("pathlslkvxckl","存在该压缩图片")
                        lPaths.add(photoFile.path)
                        Log.e("pathlslkvxckl",lPaths.size.toString()+","+total)
                        if (lPaths.size == total) {
                            Log.e("pathlslkvxck2","2")
                            listener.onResult(lPaths)
                        }
                    }else {
                        Log.e("pathlslkvxckl","不存在该压缩图片")
                        // Checks the image against a 1920 by 1920 bound to choose between scaling
                        // it and copying it through scaleFileAsync.
                        val result: Boolean = BitmapUtil.needsScale(
                            item.url, 1920, 1920
                        )
                        if(result){
                            //需要压缩
                            Log.e("pathlslkvxckl","图片需要压缩")
                            BitmapUtil.scaleAndSaveBitmap(item.url, 1920, 1920,
                                object : BitmapUtil.OnSavedListener{
                                    override fun onSaved(path: String) {
                                        Log.e("pathlslkvxckl", "saveBitmapToSD success->$path")
                                        lPaths.add(path)
                                        Log.e("pathlslkvxckl","5 -》"+lPaths.size+","+total)
                                        // The count check sits inside the callback because the
                                        // save finishes later, so whichever save completes last
                                        // triggers onResult.
                                        if (lPaths.size == total) {
                                            Log.e("pathlslkvxckl","3")
                                            listener.onResult(lPaths)
                                        }
                                    }
                                }
                            )
                        }else{
                            Log.e("pathlslkvxckl","图片不需要压缩")
                            BitmapUtil.scaleFileAsync(item.url,
                                object : BitmapUtil.OnSavedListener {
                                    override fun onSaved(filePath: String) {
                                        Log.e("pathlslkvxckl", "saveBitmapToSD success2->$filePath")
                                        lPaths.add(filePath)
                                        if (lPaths.size == total) {
                                            Log.e("pathlslkvxck2","4")
                                            listener.onResult(lPaths)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
    }

    /**
     * The number of files is sent so the server can return a matching set of upload targets in
     * mData.data.
     */
    fun requestHwUploadToken(type:String,needUpLoadImg:ArrayList<String>){
        val nums = needUpLoadImg.size
        AppConstants.apiClient?.getUploadToken(
            type,nums.toString(),
            object : ResultCallback<ResultForGetHwUploadToken> {
                override fun onSuccess(mData: ResultForGetHwUploadToken) {
                    // Only this response code counts as a usable token. Any other code reports a
                    // failure that includes mData.status.
                    if(mData.code==200001){
                        val res = mData.data[0].region
                        // Only the first entry's region is stored in AppConstants.userToken before
                        // the upload starts.
                        AppConstants.userToken = res
                        uploadImagesToHw(type, mData.data,
                            needUpLoadImg)
                    }else{
                        postUploadResult(type,0,null,"token获取失败:"+mData.status)
                    }
                }
                override fun onError(msg: String){
                    Log.e("huawei gettoken fail",msg)
                    postUploadResult(type,0,null,"token获取失败")
                }
                override fun onComplete() {
                    Log.e("complete","**********************************")
                }
            }
        )
    }

    private fun uploadImagesToHw(
        type:String,
        data: List<ResultForGetHwUploadToken.DataBean>,
        needUpLoadImg:ArrayList<String>
    ) {
        // num counts the uploads still outstanding. It is captured by the callback and decremented
        // on each 204 response, so with three files the success result is posted only after the
        // third 204.
        var num = needUpLoadImg.size
        Log.e("hskdjlksjdlkfjsd","1->"+num)
        AppConstants.apiClient?.uploadFiles(
            data, needUpLoadImg,
            object : ResultCallback<Response<Void>> {
                override fun onSuccess(mDatas: Response<Void>) {
                    Log.e("hskdjlksjdlkfjsd","2")
                    // HTTP 204 No Content is the only status treated as a successful upload.
                    if (mDatas.code() == 204) {
                        num-- // 每张图片上传成功减一
                        if (num == 0) {
                            val result = ArrayList<String>()
                            // On success, the reported files are the url values of the token
                            // entries, not the local paths that were uploaded.
                            for (mData in data) {
                                result.add(mData.url)
                            }
                            postUploadResult(type,1,result,"")
                        }
                    } else {
                        Log.e("huawei pic upload fail", mDatas.code().toString()+"")
                        // Any other status posts a failure immediately, and later callbacks can
                        // post further results.
                        postUploadResult(type,0,null,"图片上传失败")
                    }
                }

                override fun onError(msg: String) {
                    Log.e("hskdjlksjdlkfjsd","3->"+msg)
                    postUploadResult(type,0,null,"图片上传失败")
                }

                override fun onComplete() {
                    Log.e("hsjckxkxmvcvx","4")
                }
            }
        )
    }
}
