/*
 * Presents a share sheet with a poster image and a row of share targets, and handles the UMeng
 * share callbacks itself. initViews loads the poster through Glide, keeps the loaded bitmap or a
 * fallback in poster, and routes every child of lin_share to the click handler. A tap on cancel or
 * the background dismisses the sheet. Any other tap first needs write storage permission, then
 * shares poster to the chosen platform or saves it to the device. The enter and exit animations
 * slide the card and the bottom bar apart by the bar's height.
 */
package app.warm

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.BitmapSaver
import app.util.ImageShareHelper
import app.util.PermissionHelper
import app.util.SpUtil
import app.util.ToastHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cylario.android.R
import com.cylario.android.activity.MyApplication
import com.cylario.android.fragment.view.BaseNoAnimView
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareDialog (context: Context) : BaseNoAnimView(context), UMShareListener {

    /**
     * Set only by the Glide listener in initViews, so it stays null until the load succeeds or
     * fails, and the share and save actions receive whatever it holds at tap time.
     */
    private var poster : Bitmap? = null


    override fun onStart(p0: SHARE_MEDIA?) {
        Log.e("jslkdjlskdjf", "0")
        ToastHelper.showToast(context,"请稍后")
    }

    /**
     * Only a successful share closes the dialog; onError and onCancel just log, which leaves the
     * sheet open for another try.
     */
    override fun onResult(p0: SHARE_MEDIA?) {
        Log.e("jslkdjlskdjf", "2")
        ToastHelper.showToast(context,"分享成功")
        commonListener?.onDismiss()
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        Log.e("jslkdjlskdjf", "4")
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
        Log.e("jslkdjlskdjf", "3")
    }

    override fun loadData() {

    }

    override fun getLayoutId(): Int = R.layout.layout_share_2_friend

    override fun initViews() {
        val shareUrl = SpUtil.initAndGet(MyApplication.appContext)?.get(
            "share_poster",
            "https://cdn.example/share/share_poster.jpg"
        )
        // The request below uses the application context, so Glide ties it to the app's lifetime
        // rather than this view's, and share_pic2 serves as both the placeholder and the error
        // image in img_share.
        Log.e("shareimg", "shareUrl=" +shareUrl)
        //加载图片
        Glide.with(MyApplication.appContext)?.asBitmap()
            ?.centerCrop()
            ?.placeholder(R.mipmap.share_pic2)
            ?.error(R.mipmap.share_pic2)
            ?.load(shareUrl)?.listener(object : RequestListener<Bitmap>{
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still put the bitmap into img_share, while the
                    // listener keeps a copy for sharing.
                    poster = resource
                    Log.e("shareimg", "图片加载完毕")
                    //图片加载成功
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e("shareimg", "图片加载失败...")
                    //图片加载失败
                    poster = BitmapSaver.getBitmapFromRes(context, R.mipmap.share_pic2)
                    return false
                }

            })?.into(findCachedView(R.id.img_share) as ImageView)

        // Every child of lin_share gets this view as its click listener, so each option reaches
        // onButtonClick with its own id.
        for (i in 0 until (findCachedView(R.id.lin_share) as LinearLayout).childCount){
            (findCachedView(R.id.lin_share) as LinearLayout).getChildAt(i).setOnClickListener(this)
        }


        (findCachedView(R.id.tv_cancle) as TextView).setOnClickListener(this)
        (findCachedView(R.id.refreshLayout) as SmartRefreshLayout).setOnClickListener(this)
    }

    override fun onButtonClick(v: View?) {
        when (v?.id) {
            // Cancel and the background dismiss before the permission check, so closing the sheet
            // never asks for storage access.
            R.id.tv_cancle,
            R.id.refreshLayout -> {
                commonListener?.onDismiss()
                return
            }
        }

        val permissionHelper = PermissionHelper
        // While write storage permission is denied, a tap only sends a request with code 107 and
        // is not replayed, so the user must tap the option again after granting access.
        if (permissionHelper.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            permissionHelper.requestPermissionsWithWarm(
                permissions,
                107,
                MyApplication.getCurrentActivity().supportFragmentManager,
                MyApplication.getCurrentActivity().resources.getString(R.string.read_write_per_des)
            )
            return
        }

        when (v?.id) {
            R.id.lin_wechat -> {
                // Passing this as the listener sends the share outcome to onStart, onResult,
                // onError and onCancel above.
                ImageShareHelper.shareImage(SHARE_MEDIA.WEIXIN, poster, this)
            }

            R.id.lin_wechat_circle -> {
                ImageShareHelper.shareImage(SHARE_MEDIA.WEIXIN_CIRCLE, poster, this)
            }

            R.id.lin_qq -> {
                ImageShareHelper.shareImage(SHARE_MEDIA.QQ, poster, this)
            }

            R.id.lin_qqzone -> {
                ImageShareHelper.shareImage(SHARE_MEDIA.QZONE, poster, this)
            }

            R.id.lin_save_to_phone -> {
                Log.e("sjdlkfjslkdjfklsf", "1")
                ImageShareHelper.saveImage(poster, object : ImageShareHelper.SaveCallback{
                    override fun onSaveResult(success: Boolean) {
                        Log.e("sjdlkfjslkdjfklsf", "2")
                        // runOnUiThread lets the save callback arrive on any thread while the
                        // TipDialog is still shown on the main thread.
                        MyApplication.getCurrentActivity().runOnUiThread {
                            TipDialog.show(if(success) "保存成功" else "保存失败", if(success) WaitDialog.TYPE.SUCCESS else
                                WaitDialog.TYPE.ERROR)
                        }
                        // A failed save leaves the sheet open so the user can retry or pick
                        // another target.
                        if(success){
                            commonListener?.onDismiss()
                        }
                    }

                })
            }
        }


    }

    override fun getOutAnim(): Animator {
        //底部布局的高度
        val bottomHeight = (findCachedView(R.id.lin_bottom) as LinearLayout).height
        // For a bar 240 px tall, the card moves from 0 to -240 and the bar from 0 to 240, sliding
        // apart while cons_all fades from 1 to 0.
        val moveCard = ObjectAnimator.ofFloat(findCachedView(R.id.card_share), "translationY", 0f, -bottomHeight*1.0f)
        val moveBottom = ObjectAnimator.ofFloat(findCachedView(R.id.lin_bottom), "translationY", 0f, bottomHeight*1.0f)
        val alphaAll = ObjectAnimator.ofFloat(findCachedView(R.id.cons_all), "alpha", 1f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(moveCard,moveBottom,alphaAll)
        // All three animations share the 300 ms duration and the decelerating curve, and the set
        // is returned unstarted.
        animatorSet.setDuration(300)
        animatorSet.setInterpolator(DecelerateInterpolator()) //减速
        return animatorSet
    }

    override fun isCancelable(): Boolean = false

    override fun playEnterAnimation() {
        val bottomHeight = (findCachedView(R.id.lin_bottom) as LinearLayout).height
        // Reverses the exit: the card starts at -bottomHeight and the bar at +bottomHeight, both
        // ending at 0, and OvershootInterpolator carries them slightly past 0 before they settle
        // over 600 ms.
        val moveTop = ObjectAnimator.ofFloat(findCachedView(R.id.card_share), "translationY", -bottomHeight*1.0f,0f)
        val moveBottom = ObjectAnimator.ofFloat(findCachedView(R.id.lin_bottom), "translationY", bottomHeight*1.0f, 0f)
        val set = AnimatorSet()
        set.playTogether(moveTop, moveBottom)
        set.setDuration(600)
        set.setInterpolator(OvershootInterpolator())//过度动画  回弹
        set.start()
    }

    /**
     * Nothing to release, because this class registers nothing that needs undoing.
     */
    override fun releaseResources() {

    }

    override fun clearViews() {
        // Forgetting cached views forces fresh lookups once the layout is rebuilt.
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View?>()
    override fun findCachedView(id: Int): View? {
        // getOrPut stores null for a missing id but treats it as absent, so such a lookup repeats
        // on every call.
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }
}
