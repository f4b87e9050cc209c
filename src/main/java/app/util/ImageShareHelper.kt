/*
 * Saves or shares a bitmap for whatever activity MyApplication reports as current. Saving shows a
 * wait dialog and runs BitmapSaver.save on an RxJava io thread. SaveObserver then hands the
 * boolean result to a SaveCallback on the main thread. Sharing wraps the bitmap as a PNG UMImage,
 * attaches a second UMImage of the same bitmap as its thumbnail, and gives it to a Umeng
 * ShareAction, which reports back through the caller's UMShareListener.
 */
package app.util

import android.graphics.Bitmap
import com.cylario.android.activity.MyApplication
import com.kongzue.dialogx.dialogs.WaitDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object ImageShareHelper {
    /**
     * Turns the Rx stream into a single callback: an emitted value is passed through as it is, and
     * any error is reported as false, so a callback that is present hears about failure too.
     */
    class SaveObserver(private val callback: SaveCallback?) : Observer<Boolean> {
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
        }


        override fun onNext(t: Boolean) {
            callback?.onSaveResult(t)
        }


        override fun onError(e: Throwable) {
            callback?.onSaveResult(false)
        }
    }

    /**
     * Nothing in this method or in SaveObserver dismisses the wait dialog, so closing it is left
     * to the code that receives the callback.
     */
    fun saveImage(bmp: Bitmap?, callback: SaveCallback?) {
        WaitDialog.show(MyApplication.getCurrentActivity(), "保存中")
        Observable.create<Boolean> { emitter -> emitter.onNext(BitmapSaver.save(bmp, MyApplication.getCurrentActivity())) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SaveObserver(callback))
    }


    interface SaveCallback {
        fun onSaveResult(isSuccess: Boolean)
    }


    fun shareImage(platformObj: SHARE_MEDIA, bmp: Bitmap?, callback: UMShareListener) {
        val image = UMImage(MyApplication.getCurrentActivity(), bmp)
        image.compressStyle = UMImage.CompressStyle.QUALITY
        image.compressFormat = Bitmap.CompressFormat.PNG
        image.setThumb(UMImage(MyApplication.getCurrentActivity(), bmp))
        ShareAction(MyApplication.getCurrentActivity()).setPlatform(platformObj).setCallback(callback).withMedia(image).share()
    }
}
