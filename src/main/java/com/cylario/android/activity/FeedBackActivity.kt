/*
 * Runs a feedback or report screen where a signed-in user writes text, attaches pictures or videos
 * and can add the app log, then sees their earlier submissions in a paged history list. Submitting
 * hands each attachment group to FeedBackVm for upload and keeps a count of files still pending;
 * the upload observer lowers that count and, once it reaches zero, sends the feedback with the
 * collected file URLs. The add-feedback observer shows the outcome and puts the new entry at the
 * top of the history. The "isReport" intent extra switches titles, hints and messages, and also
 * shows the log checkbox and report description.
 */
package com.cylario.android.activity

import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import app.constant.AppConstants
import app.util.ImageEngineProvider
import app.util.LogWriter
import app.util.ProgressHelper
import app.util.SpUtil
import app.util.ToastHelper
import app.util.UserManager
import app.util.ViewUtils
import app.warm.CommonWarmView
import com.previewlibrary.GPreviewBuilder

import com.cylario.android.R
import com.cylario.android.adapter.FeedBackHistoryAdapter
import com.cylario.android.adapter.FeedBackSelectAdapter
import com.cylario.android.bean.ResultForGetFeedBackList
import com.cylario.android.bean.VideoPicData
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.utils.GrideItemDecoration
import com.cylario.android.vm.Edit2PublishVm
import com.cylario.android.vm.FeedBackVm
import com.cylario.android.zoompreview.CustomPreviewActivity
import com.cylario.android.zoompreview.UserFragment
import com.cylario.android.zoompreview.UserViewInfo
import com.google.gson.Gson
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog

import kotlinx.android.synthetic.main.layout_activity_feedback.*

import java.io.File

class FeedBackActivity : BaseActivity(), FeedBackSelectAdapter.OnPicActionListener, FeedBackHistoryAdapter.OnFileClickListener {
    private var historyAdapter: FeedBackHistoryAdapter? = null
    private var selectAdapter: FeedBackSelectAdapter? = null
    private var feedBackVm: FeedBackVm? = null
    /**
     * Read from the "isReport" intent extra in initViews; it is passed to every list and submit
     * request, so it picks which history and which kind of submission the server sees.
     */
    private var isReport: Boolean = false
    /**
     * Set when a signed-out user taps the input and is sent to login; onResume uses it once to
     * reload the history after they come back signed in.
     */
    private var pendingReload: Boolean = false
    private var clipboardManager: ClipboardManager? = null
    /**
     * Number of files still expected back from uploads in the current submission. doClickAction
     * sets it and the uploadEvent observer lowers it. Feedback is only sent when it reaches zero,
     * so a miscount stops submission.
     */
    private var uploadCount = 0
    /**
     * Next history page to ask for. It starts at 1 and only rises when a non-empty page arrives.
     */
    private var page = 1
    override fun getLayoutId(): Int {
        return R.layout.layout_activity_feedback
    }

    override fun initData() {
        historyAdapter = FeedBackHistoryAdapter(this@FeedBackActivity).also {
            it.listener = this
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = historyAdapter
        // Load-more asks for the current page value, which the list observer has already moved
        // past the last page received.
        refreshLayout.setOnLoadMoreListener {
            feedBackVm?.getFeedBackList(page, isReport)
        }
        page = 1

        // The request goes through feedBackVm, which initViews sets. Until then the safe call does
        // nothing, and signed-out users get no history here.
        if (UserManager.isLoggedIn(this@FeedBackActivity)) {
            feedBackVm?.getFeedBackList(page, isReport)
        }
        // Attachments show in a three-column grid with 10dp spacing.
        recycler_pic.layoutManager = GridLayoutManager(this, 3)
        recycler_pic.addItemDecoration(
            GrideItemDecoration(
                ViewUtils.dp2px(
                    this,
                    10
                )
            )
        )
        selectAdapter = FeedBackSelectAdapter(this@FeedBackActivity).apply {
            listener = this@FeedBackActivity
        }
        recycler_pic.adapter = selectAdapter
    }

    /**
     * Text captured at submit time and kept until the last upload finishes, when it is sent with
     * the file URLs.
     */
    private var feedbackText: String = ""
    /**
     * URLs of finished image and video uploads for the current submission, sent as a JSON array.
     */
    private val uploadedFiles = mutableListOf<String>()
    /**
     * URL of the uploaded log file. It stays empty when no log is sent.
     */
    private var txtUrl: String = ""
    override fun initViews() {
        // ADJUST_NOTHING keeps the layout from resizing or panning when the keyboard opens.
        getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        isReport =  intent.getBooleanExtra("isReport", false)
        if(isReport){
            tv_title.text = "举报"
            // The report description comes from SpUtil under "report_des", with an empty default.
            // The cast assumes the stored value is a String.
            var report_des: String =  SpUtil.initAndGet(this)?.get("report_des", "") as String
            tv_report_des.text = report_des;
            et_feedback_info.setHint("举报内容")
            tv_history.setText("举报历史")
            ProgressHelper.showView(checkbox)
            ProgressHelper.showView(tv_log)
            ProgressHelper.showView(tv_report_des)

        }else{
            tv_title.text = "在线客服"
        }
        // In dark mode the back icon is tinted white so it stays visible.
        if (!(AppConstants.isLightMode)){
            img_back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        //按下时让父布局不拦截触摸事件，使输入框内容可以滚动
        et_feedback_info.setOnTouchListener { v, event ->
            if (event.action === MotionEvent.ACTION_DOWN) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            } else if (event.action === MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        btn_confirm.setOnClickListener(this)
        lin_close.setOnClickListener(this)
        tv_copy.setOnClickListener(this)
        feedBackVm = ViewModelProvider(this)[FeedBackVm::class.java]
        // Every response ends the load-more spinner. An empty or missing page after page 1 shows a
        // toast saying everything is loaded. A non-empty page is appended and advances page, so
        // the next load-more asks for the following one.
        feedBackVm?.feedBackListEvent?.observe(this) {
            refreshLayout.finishLoadMore()
            if (it?.data?.items == null || (it.data.items.size == 0)) {
                if (page != 1) {
                    ToastHelper.showToast(this, "已加载全部内容")
                }
            } else {
                historyAdapter?.addItems(it.data.items)
                page++
            }
        }
        feedBackVm?.addFeedBackEvent?.observe(this) {
            // Only code 200001 counts as success. A null server message falls back to a report or
            // feedback success text.
            if (it?.code == 200001) {
                var msg = it?.message
                if (msg == null) {
                    if (isReport) {
                        msg = "举报成功"
                    } else {
                        msg = "反馈成功"
                    }
                }
                TipDialog.show(msg, WaitDialog.TYPE.SUCCESS)
                et_feedback_info.setText("")
                selectAdapter?.resetSelection()
                // The response data is turned into JSON and read back as a history item so it can
                // be inserted at the top of the list in the same shape as paged items.
                val gson = Gson()
                val jsonString = gson.toJson(it.data)
                val bean = gson.fromJson(
                    jsonString,
                    ResultForGetFeedBackList.DataBean.ItemsBean::class.java
                )
                Log.e("nckljvskldjfklsdf","${bean.files}")
                historyAdapter?.getItemList()?.add(0, bean)
                historyAdapter?.notifyItemInserted(0)
                // Items after index 0 have all shifted down, so the whole range is refreshed to
                // rebind them at their new positions.
                historyAdapter?.notifyItemRangeChanged(
                    0,
                    historyAdapter?.items?.size ?: 0
                );
                recyclerView.smoothScrollToPosition(0)
            } else {
                var msg = it?.message
                if (msg == null) {
                    if (isReport) {
                        msg = "举报失败"
                    } else {
                        msg = "反馈失败"
                    }
                }
                TipDialog.show(msg, WaitDialog.TYPE.WARNING);
            }

        }
        // Each successful upload event adds its URLs to uploadedFiles, or to txtUrl for the log,
        // and subtracts its file count from uploadCount. Example: two images, one video and the
        // log give uploadCount 4. Events of 1, 2 and 1 files bring it to 3, 1 and 0, and the last
        // event sends the feedback.
        feedBackVm?.uploadEvent?.observe(this) {
            Log.e("jsdlkvkldsvkl", it.msg)
            if (it.code == 1) {
                when (it.type) {
                    AppConstants.imageMimeType -> {
                        Log.e("jsdlkvkldsvkl", "PNG->${it.file.size}")
                        uploadedFiles.addAll(it.file)
                    }

                    AppConstants.videoMimeType -> {
                        Log.e("jsdlkvkldsvkl", "VIDEO->${it.file.size}")
                        uploadedFiles.addAll(it.file)
                    }

                    AppConstants.textMimeType -> {
                        Log.e("jsdlkvkldsvkl", "TXT->${it.file.size}")
                        // Only the first returned URL is kept for a text upload, since only one
                        // log path is ever sent.
                        txtUrl = it.file[0].toString()
                    }
                }
                Log.e("jsdlkvkldsvkl", "upload_num1->$uploadCount")
                uploadCount -= it.file.size
                Log.e("jsdlkvkldsvkl", "upload_num->$uploadCount")
                if (uploadCount == 0 ) {
                    feedBackVm?.addFeedBack(
                        feedbackText,
                        if (uploadedFiles.size > 0) Gson().toJson(
                            uploadedFiles
                        ) else null,
                        txtUrl,
                        isReport
                    )
                }
            } else {
                ToastHelper.showToast(this, it.msg)
                WaitDialog.dismiss()
            }
        }
        // Checking the log box opens a consent dialog. isCompleted is only set by the confirm
        // button, so closing the dialog any other way unchecks the box again.
        checkbox.setOnCheckedChangeListener { _,isChecked ->
            if(isChecked){
                var dialog = CommonNoAnimDialog();
                var warmView = CommonWarmView(this);
                warmView.setNormalTipsText("日志中仅包含示例应用故障记录、技术数据及一些必要的系统信息，不会上传您的个人隐私信息。");
                var isCompleted = false;
                warmView.setOnComfirmListener {
                    isCompleted = true;
                    dialog.dismissAllowingStateLoss()
                }
                dialog.setContentView(warmView); //自定义显示布局
                dialog.setThemeResId(R.style.MyDialog_notFull); //设置对话框样式
                dialog.setOnDialogDismissListener {

                    if(!isCompleted){
                        checkbox.isChecked  = false
                    }
                };
                dialog.show(supportFragmentManager, "warm");
            }

        }
    }
    /**
     * Builds a preview of every grid entry whose type is not 0, using each grid child's on-screen
     * bounds for the zoom animation. Video entries pass their URL twice, which marks them as video
     * for the preview.
     */
    override fun onPicSelect(position: Int) {
        val dataList = selectAdapter?.dataList!!
        val userList=ArrayList<UserViewInfo>();
        for(i in 0 until dataList.size){
            if(dataList[i].type!=0){
                // getChildAt may return null for an index with no child view. The rect then stays
                // empty.
                var child=recycler_pic.getChildAt(i);
                var rect=Rect();
                 child?.getGlobalVisibleRect(rect);
                var info:UserViewInfo;
                if(dataList.get(i).isVideo){
                    info=UserViewInfo(dataList.get(i).url,dataList.get(i).url );
                }else{
                    info=UserViewInfo(dataList.get(i).url);
                }
                info.setBounds(rect)
                userList.add(info)
            }
        }
        GPreviewBuilder.from(this)
            .to(CustomPreviewActivity::class.java)
            .setData(userList)
            .setUserFragment(UserFragment::class.java)
            .setCurrentIndex(position)
            .setSingleFling(false)
            .setDrag(true)
            .setFullscreen(true)
            .setSingleShowType(false)
            .setType(GPreviewBuilder.IndicatorType.Dot)
            .setDuration(300)
            .setOnVideoPlayerListener { uri ->
                val intent = Intent(this@FeedBackActivity, VideoPlayActivity::class.java)
                intent.putExtra("url", uri)
                startActivity(intent)
            }
            .start()
    }
    /**
     * Previews a history entry's files. All of them get the bounds of the tapped view, and any
     * path containing "mp4" is treated as a video. The preview always opens at the first file.
     */
    override fun onFilesClick(view: View, files: List<String>) {
        val userViewInfoList = ArrayList<UserViewInfo>()
        for (i in files.indices) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val userViewInfo: UserViewInfo = if (files[i].contains("mp4")) {
                UserViewInfo(files[i], files[i])
            } else {
                UserViewInfo(files[i])
            }
            userViewInfo.setBounds(rect)
            userViewInfoList.add(userViewInfo)
        }
        GPreviewBuilder.from(this)
            .to(CustomPreviewActivity::class.java)
            .setData(userViewInfoList)
            .setUserFragment(UserFragment::class.java)
            .setCurrentIndex(0)
            .setSingleFling(false)
            .setDrag(true)
            .setFullscreen(true)
            .setSingleShowType(false)
            .setType(GPreviewBuilder.IndicatorType.Dot)
            .setDuration(300)
            .setOnVideoPlayerListener { uri ->
                val intent = Intent(this@FeedBackActivity, VideoPlayActivity::class.java)
                intent.putExtra("url", uri)
                startActivity(intent)
            }
            .start()
    }

    /**
     * Submit first checks that the text is not empty, then resets all per-submission state. It
     * starts the uploads, or sends the feedback at once when uploadCount stays 0.
     */
    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.btn_confirm -> {
                feedbackText = et_feedback_info.text.toString()
                if (TextUtils.isEmpty(feedbackText)) {
                    val messageTitle = if (isReport) "举报" else "反馈"
                    ToastHelper.showToast(this, "${messageTitle}内容不能为空")
                    return
                }
                ViewUtils.hideKeyboard(this, et_feedback_info)
                WaitDialog.show(
                    "请稍后"
                );
                val files = selectAdapter?.dataList
                val isLog = checkbox.isChecked
                // These resets must happen before any upload starts so that results left over from
                // an earlier submission are not counted again.
                uploadCount = 0
                uploadedFiles.clear()
                txtUrl = ""
                val pngPaths = ArrayList<VideoPicData>()
                val videoPaths = ArrayList<String>()
                // Attachments are only collected when the adapter holds more than one entry.
                // Videos are taken by URL; other entries need type 1. Entries of type 0 that are
                // not videos are never uploaded.
                if ((files?.size ?: 0) > 1) {
                    files?.forEach {
                        if (it.isVideo) {
                            videoPaths.add(it.url)
                        } else if (it.type == 1) {
                            pngPaths.add(it)
                        }
                    }
                    uploadCount = pngPaths.size + videoPaths.size
                    Log.e("jsdlkvkldsvkl","upload_num2=$uploadCount")
                    // The upload request depends on which kinds of file are present: videos only,
                    // images only, or both. Images first go through prepareImagePaths and are
                    // requested once their paths come back through the callback.
                    if(pngPaths.size==0&&videoPaths.size!=0){
                        feedBackVm?.requestHwUploadToken(AppConstants.videoMimeType, videoPaths)
                    }else if(pngPaths.size!=0&&videoPaths.size==0){
                        feedBackVm?.prepareImagePaths(pngPaths, object : Edit2PublishVm.ResultCallback {
                            override fun onResult(list: ArrayList<String>) {
                                Log.e("watchsdfsf123", list.toString())
                                feedBackVm?.requestHwUploadToken(AppConstants.imageMimeType, list)
                            }
                        })
                    }else{
                        feedBackVm?.requestHwUploadToken(AppConstants.videoMimeType, videoPaths)
                        feedBackVm?.prepareImagePaths(pngPaths, object : Edit2PublishVm.ResultCallback {
                            override fun onResult(list: ArrayList<String>) {
                                Log.e("watchsdfsf123", list.toString())
                                feedBackVm?.requestHwUploadToken(AppConstants.imageMimeType, list)
                            }
                        })
                    }
                }

                if (isLog) {
                    val logFilePath = LogWriter.getLogFilePath()
                    // The log is only added if the file exists on disk, and it counts as one
                    // pending upload.
                    if(File(logFilePath).exists()){
                        uploadCount += 1
                        feedBackVm?.requestHwUploadToken(AppConstants.textMimeType, arrayListOf(logFilePath))
                    }
                }
                // Nothing to upload, so the feedback is sent straight away without a file list or
                // log URL.
                if (uploadCount == 0) {
                    feedBackVm?.addFeedBack(
                        feedbackText, null,
                        null,
                        isReport
                    )
                }

            }
            R.id.lin_close -> {
                finish()
            }
            R.id.tv_copy -> {
                if (clipboardManager == null) {
                    clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                }
                // Copies a fixed support text to the clipboard. The manager is fetched once and
                // kept in the field.
                val clipData: ClipData = ClipData.newPlainText("copy", "example_support")
                clipboardManager?.setPrimaryClip(clipData)
                ToastHelper.showToast(this, "复制成功")
            }
        }
    }

    /**
     * Runs on every return to the screen. A signed-out user gets an input that cannot take focus,
     * and tapping it opens login. Once signed in, focus comes back, and if pendingReload was set,
     * history is requested again from page 1.
     */
    override fun onResume() {
        super.onResume()
        if (!UserManager.isLoggedIn(this@FeedBackActivity)) {
            et_feedback_info.setFocusable(false)
            et_feedback_info.setFocusableInTouchMode(false)
            et_feedback_info.setOnClickListener {
                pendingReload = true
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else {
            et_feedback_info.setFocusable(true)
            et_feedback_info.setFocusableInTouchMode(true)
            et_feedback_info.setOnClickListener(null)
            if (pendingReload) {
                pendingReload = false
                page = 1
                feedBackVm?.getFeedBackList(1, isReport)
            }
        }
    }

    /**
     * Opens the album with photos and videos allowed, capped at the adapter's remaining count, or
     * 3 when there is no adapter.
     */
    override fun onAddClick() {

        EasyPhotos.createAlbum(this@FeedBackActivity, false, false, ImageEngineProvider.getImageEngine())
            .setFileProviderAuthority("com.cylario.android.fileprovider")
            .setOriginalMenu(false, true,"")
            .setVideo(true)
            .setPuzzleMenu(false)
            .setCount(
                selectAdapter?.getRemainingCount() ?: 3
            )
            .start(object : SelectCallback() {
                override fun onCancel() {
                    Log.e("watchpic->", "onCancel")
                }

                override fun onResult(
                    resultPhotos: ArrayList<Photo>?,
                    isOriginal: Boolean
                )
                {
                    resultPhotos?.let {
                        val videoPicList = ArrayList<VideoPicData>()
                        it.forEach { photo ->
                            Log.e(
                                "wahlkxckl->",
                                photo.toString()
                            )
                            // Each pick becomes type 1, the type that submission uploads. It
                            // counts as a video when its content URI contains "/video/", and it
                            // stores the file path.
                            videoPicList.add(
                                VideoPicData(
                                    1,
                                    photo.uri.toString().contains("/video/"),
                                    photo.path
                                )
                            )
                        }
                        selectAdapter?.addPictures(videoPicList)
                    }
                }
            })

    }

}
