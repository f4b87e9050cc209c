package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Log
import com.cylario.android.activity.MyApplication
import java.io.File
import kotlin.math.max
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.min
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object BitmapUtil {

    /**
     * 计算 inSampleSize 采样率
     * @param options 图片配置
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 采样率
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // The ratio is truncated and never drops below 1. Example: 4000x3000 for 1080x1920 gives
        // 3.70 and 1.56, so 3. BitmapFactory rounds this down to a power of two, so 2 is applied.
        val height = options.outHeight
        val width = options.outWidth
        Log.e("BitmapUtil", "originW=$width,originH=$height,reqW=$reqWidth,reqH=$reqHeight")
        val inSampleWidth =
            if (width > reqWidth) width.toFloat() * 1.0f / reqWidth.toFloat() else 1.0f
        val inSampleHeight =
            if (height > reqHeight) height.toFloat() * 1.0f / reqHeight.toFloat() else 1.0f
        val finalScale = max(inSampleWidth, inSampleHeight).toInt()
        Log.e("BitmapUtil", "scaleW=$inSampleWidth,scaleH=$inSampleHeight,inSampleSize=$finalScale")
        return finalScale
    }

    /**
     * 完成 Bitmap 位图的 降采样率 操作.
     * @param path 文件路径
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 目标缩放 bitmap
     */
    private fun decodeSampledBitmap(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        // The first pass only reads the image size into outWidth and outHeight, without loading
        // pixels. inSampleSize must be set and inJustDecodeBounds cleared before the second pass,
        // or no bitmap is returned. A file that doesn't decode gives null.
        val option = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(path, option)
        option.inSampleSize = calculateInSampleSize(option, reqWidth, reqHeight)
        option.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, option)
    }

    /**
     * 将 Bitmap 位图缩放到 reqWidth 宽 reqHeight 高的大小, 然后保存文件
     * @param path 文件路径
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @param listener 上层 处理图片的 callback
     */
    fun scaleAndSaveBitmap(path: String?, reqWidth: Int, reqHeight: Int, listener: OnSavedListener?) {
        // A file that doesn't decode is handed on as it is.
        val beforeBitmap: Bitmap = decodeSampledBitmap(path, reqWidth, reqHeight)
            ?: run { listener?.onSaved(path ?: ""); return }
        val beforew = beforeBitmap.width.toFloat()
        val beforeh = beforeBitmap.height.toFloat()

        val mMatrix = Matrix()
        // Sampling only shrinks by powers of two, so a matrix scale is still needed to reach the
        // requested size.
        val finalScale = min((reqWidth / beforew), reqHeight / beforeh)

        mMatrix.postScale(finalScale, finalScale)

        val scaleBitmap = Bitmap.createBitmap(
            beforeBitmap,
            0,
            0,
            beforew.toInt(),
            beforeh.toInt(),
            mMatrix,
            true
        )
        Log.e(
            "BitmapUtil",
            "beforew=$beforew,beforeh=$beforeh,finalScale=$finalScale,scaleBitmap w=${scaleBitmap.width},h=${scaleBitmap.height}"
        )
        // Decoding and scaling run on the calling thread. Only the save and the callback go
        // through this chain.
        Observable.create<String> {
            emitScaledPath(scaleBitmap, path, it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                BitmapSaveObserver(
                    beforeBitmap,
                    scaleBitmap,
                    listener
                )
            )
    }

    /**
     * 将 bitmap 保存到本地
     * @param bitmap 目标 bitmap
     * @param path bitmap 加载的路径
     * @param emitter 告知下层 保存新的图片逻辑
     */
    private fun emitScaledPath(bitmap: Bitmap, path: String?, emitter: ObservableEmitter<String>) {
        val savePath = BitmapSaver.save(
            bitmap,
            MyApplication.getCurrentActivity(),
            buildScaledName(path ?: "")
        )
        emitter.onNext(savePath)
        emitter.onComplete()
    }

    /**
     * 将原始图片加载成了 bitmap, 然后保存到本地
     * @param bitmap 初始 bitmap
     * @param path bitmap 加载的路径
     * @param emitter 告知下层 保存新的图片逻辑
     */
    private fun emitScaledPathFromFile(bitmap: Bitmap, path: String?, emitter: ObservableEmitter<String>) {
        val savePath = BitmapSaver.save(
            bitmap,
            MyApplication.getCurrentActivity(),
            buildScaledName(path ?: "")
        )
        emitter.onNext(savePath)
        emitter.onComplete()
    }

    /**
     * 图片保存到图片的数据获取层
     */
    class BitmapSaveObserver(
        private val bitmap: Bitmap,
        private val scaledBitmap: Bitmap,
        private val listener: OnSavedListener?
    ) : Observer<String> {
        /**
         * Both bitmaps are recycled here, or in onError when the save fails.
         */
        override fun onComplete() {
            bitmap.recycle()
            scaledBitmap.recycle()
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * This receives the path returned by BitmapSaver.save.
         */
        override fun onNext(savePath: String) {
            listener?.onSaved(savePath)
        }

        override fun onError(e: Throwable) {
            Log.e("BitmapUtil", "saveBitmapToSD fail->$e")
            onComplete()
        }
    }

    /**
     * 获取图片缓存路径文件
     * @param path 图片原始路径
     * @param context 业务 context, 和 applicationContext 没区别
     * @return 图片缓存路径文件
     */
    fun getCacheFile(path: String, context: Context): File {
        // The name carries the path's hash, so files with the same base name in different folders
        // get cache files of their own. Example: "/x/photo.png" gives
        // cacheDir/dravatecGlideCache/photo_<hash>_scale.jpg.
        val picName = buildScaledName(path) + ".jpg"
        return File(
            context.cacheDir.toString() + "/dravatecGlideCache",
            picName
        )
    }

    /**
     * 根据图片原始路径, 构造将要保存的新图片的路径
     * @param path 图片原始路径
     * @return 新图片名称
     */
    fun buildScaledName(path: String): String {
        Log.e("pathlslkvxckl", path)
        // An empty or null path gives an empty name, not "_scale".
        if (TextUtils.isEmpty(path)) return ""
        var picName = ""
        path.split("/").let {
            // Keeps the text before the first dot of the last segment, then the path's hash in hex.
            // Example: "/a/b/photo.v2.jpg" gives "photo_<hash>_scale".
            picName = it[it.size - 1].split(".")[0] + "_" + Integer.toHexString(path.hashCode()) + "_scale"
        }
        Log.e("pathlslkvxckl", "picName ->$picName")
        return picName
    }

    /**
     * 判断这张图片是否需要做缩放, 如果图片宽高比指定宽高小, 则认为不需要做缩放
     * @param path 图片路径
     * @param reqWidth 目标宽高
     * @param reqHeight
     * @return true: 要做缩放; false: 不需要做缩放
     */
    fun needsScale(path: String?, reqWidth: Int, reqHeight: Int) =
        BitmapFactory.Options().let {
            // Only the header is read. An unreadable file leaves both sizes at -1, so the result
            // is false.
            it.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, it)
            val height = it.outHeight
            val width = it.outWidth
            width > reqWidth || height > reqHeight
        }

    /**
     * 图片缩放保存流程调用入口
     * @param path 图片路径
     * @param listener  上层 处理图片的 callback
     */
    fun scaleFileAsync(path: String?, listener: OnSavedListener?) {
        // This is a full-size decode with no sampling. The "_scale" name is still used, although
        // nothing is resized. A file that doesn't decode is handed on as it is.
        val beforeBitmap = BitmapFactory.decodeFile(path)
            ?: run { listener?.onSaved(path ?: ""); return }
        Observable.create<String> {
            emitScaledPathFromFile(beforeBitmap, path, it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PathSaveObserver(beforeBitmap, listener))
    }

    /**
     * 图片保存数据获取层
     */
    class PathSaveObserver(private val bitmap: Bitmap, private val listener: OnSavedListener?) :
        Observer<String> {
        override fun onComplete() {
            bitmap.recycle()
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(savePath: String) {
            listener?.onSaved(savePath)
        }

        override fun onError(e: Throwable) {
            Log.e("BitmapUtil", "saveBitmapToSD fail->$e")
            onComplete()
        }
    }

    /**
     * 上层保存图片到本地的 callback
     */
    interface OnSavedListener {
        /**
         * 本地路径是否保存成功的 callback
         */
        fun onSaved(path: String)
    }

}
