/*
 * A photo-preview page that saves its displayed image when a matching string event arrives on the
 * default EventBus. The fragment registers when its view is created and unregisters when the view
 * is destroyed, so saves can only start while a view exists. onViewCreated fills viewInfo from the
 * base class bean, and savePicture needs it for the URL. savePicture shows a wait dialog and loads
 * the URL as a bitmap through Glide. It hands the bitmap to BitmapSaver and shows a success or
 * failure tip on the main thread.
 */
package com.cylario.android.zoompreview

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.BitmapSaver
import com.bumptech.glide.Glide
import com.cylario.android.R
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.previewlibrary.view.BasePhotoFragment
import io.reactivex.disposables.Disposable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import io.reactivex.Observable
import io.reactivex.Observer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BasePhotoFragment() {

    /**
     * Null until onViewCreated runs; in that case the load URL falls back to an empty string.
     */
    private var viewInfo: UserViewInfo? = null

    fun savePicture() {
        WaitDialog.show("保存中")

        // The source emits exactly one Boolean per run and never completes: the save result, or
        // false when the load fails.
        Observable.create<Boolean> ({ emitter->
            Glide.with(requireContext())?.asBitmap()
                ?.centerCrop()
                ?.placeholder(R.mipmap.default_head_icon)
                ?.load(viewInfo?.getUrl() ?: "")
                ?.listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        val result = BitmapSaver.save(resource, context)
                        emitter.onNext(result)
                        // Returning false lets Glide go on with its normal handling of the
                        // resource.
                        return false

                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // A failed load is emitted as false rather than as an error, so the same
                        // failure tip appears.
                        emitter.onNext(false)
                        return false
                    }
                })?.submit()
        }) .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {


                }

                // The cast holds because the source only emits Booleans.
                override fun onNext(o: Any) {
                    showSaveResult(o as Boolean)


                }

                // Any stream error shows the same failure tip as a failed save.
                override fun onError(e: Throwable) {
                    showSaveResult(false)
                }

                override fun onComplete() {
                }

                fun showSaveResult(result: Boolean) {
                    TipDialog.show(if (result) "保存成功" else "保存失败")
                }
            })
    }

    /**
     * Delivered on the main thread, so savePicture can show its dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun SaveUserPic(flag: String) {
        // Only this flag starts a save, and only on the page shown (the pager resumes just that
        // one; its neighbours are registered too); any other posted string is ignored.
        if (flag == "gpreviewSave" && isResumed) {
            savePicture()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so the pair must stay matched when the view is recreated.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.layout_userfragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast throws if the base class supplies a different info type.
        viewInfo = beanViewInfo as UserViewInfo


        // Returns false so the long press is not consumed; the listener only logs.
        imageView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                Log.d("SmoothImageView", "onLongClick")
                return false
            }

        })


    }


}
