package com.cylario.android.zoompreview

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.BitmapSaver
import com.bumptech.glide.b_2
import com.cylario.android.R
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.previewlibrary.view.BasePhotoFragment
import c7.c_2
import i2.h_2
import j2.p_2
import q1.a_2
import s1.q_2
import x6.b0_2
import x6.i0_2
import x9.m_2
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BasePhotoFragment() {

    private var viewInfo: UserViewInfo? = null

    fun savePicture() {
        WaitDialog.show("保存中")

        // Each load path emits exactly one Boolean, so every save attempt ends in one tip dialog.
        b0_2.p1<Boolean> ({ emitter->
            b_2.F(requireContext())?.u()
                ?.t()
                ?.F0(R.mipmap.default_head_icon)
                ?.q(viewInfo?.g() ?: "")
                ?.z1(object : h_2<Bitmap> {
                    override fun b(
                        resource: Bitmap,
                        model: Any,
                        target: p_2<Bitmap>,
                        dataSource: a_2,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // The outcome of writing the bitmap, not just of loading it, decides the
                        // tip shown.
                        val result = BitmapSaver.save(resource, context)
                        emitter.onNext(result)
                        return false

                    }

                    override fun d(
                        e: q_2?,
                        model: Any?,
                        target: p_2<Bitmap>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // A failed load is reported as a failed save.
                        emitter.onNext(false)
                        return false
                    }
                })?.O1()
        }) .H5(m7.b_2.d())
            .Z3(a7.a_2.c()).subscribe(object : i0_2<Any> {
                override fun onSubscribe(d: c_2) {


                }

                override fun onNext(o: Any) {
                    // Only Boolean values are emitted, so this cast holds.
                    showSaveResult(o as Boolean)


                }

                override fun onError(e: Throwable) {
                    // An error anywhere in the chain also shows the failure tip.
                    showSaveResult(false)
                }

                override fun onComplete() {
                }

                fun showSaveResult(result: Boolean) {
                    TipDialog.show(if (result) "保存成功" else "保存失败")
                }
            })
    }

    @m_2(threadMode = ThreadMode.MAIN)
    fun SaveUserPic(flag: String) {
        // Only this flag starts a save; any other posted string is ignored.
        if (flag == "gpreviewSave") {
            savePicture()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registered here and unregistered in onDestroyView, so events reach only a fragment with
        // a live view.
        x9.c_2.f().v(this)
        return inflater.inflate(R.layout.layout_userfragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        x9.c_2.f().A(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment's info is not a UserViewInfo.
        viewInfo = l() as UserViewInfo


        c.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                Log.d("SmoothImageView", "onLongClick")
                // Returning false leaves the long press unconsumed, so other handling still runs.
                return false
            }

        })


    }


}
