/*
 * Collects Android view and screen helpers. They cover dp, sp and px conversions; screen, status
 * bar and navigation bar sizes; bitmap capture of views, scroll views and whole RecyclerView
 * lists; string width counting; date reformatting; and package and keyboard checks. The calls are
 * independent, and the only state kept between them is lastClickTime for isFastClick.
 * getScreenSize, and scaleByScreenWidth through it, read the metrics of
 * MyApplication.getCurrentActivity(), so a current activity must exist. isKeyboardShowing compares
 * the visible frame against getRealScreenHeight, getStatusBarHeight and getNavigationBarHeight.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.collection.LruCache
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.cylario.android.activity.MyApplication

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat

object ViewUtils {
    /**
     * Time of the last isFastClick check in milliseconds, shared by every caller of this object.
     */
    private var lastClickTime: Long = 0

    /**
     * 判断是否安装了应用
     *
     * @param context          context
     * @param packagename 包名
     * @return true 安装  false未安装
     */
    fun isPackageInstalled(context: Context, packagename: String?): Boolean {
        if (null == packagename || "" == packagename) {
            return false
        }
        var info: ApplicationInfo? = null
        info = try {
            // API 24 and later use MATCH_UNINSTALLED_PACKAGES, and earlier releases use
            // GET_UNINSTALLED_PACKAGES. With either flag, an unknown name throws
            // NameNotFoundException, which becomes false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.packageManager
                    .getApplicationInfo(packagename, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            } else {
                context.packageManager.getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return info != null
    }

    fun captureView(view: View): Bitmap {
        // Uses the measured size, so the view must already have been measured; a zero width or
        // height makes createBitmap throw. RGB_565 has no alpha channel, so transparent areas come
        // out opaque.
        val w = view.measuredWidth
        val h = view.measuredHeight
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        var canvas = Canvas(bmp)
        view.draw(canvas)
        return bmp
    }

    fun formatTime(time: String): String {
        Log.e("before", time)
        // The input must match yyyy-MM-dd HH:mm:ss, otherwise parse throws ParseException. Both
        // formats use the default locale and time zone, and the output drops the seconds.
        val simple = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var ms = simple.parse(time).time
        var backFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(ms)
        Log.e("before", "back->$backFormat")
        return backFormat
    }

    fun dp2px(context: Context, dpVal: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5, which truncates to 28 px.
        return (dpVal * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @Throws(IOException::class)
    fun fileToBase64(path: String): String? {
        var base64: String? = ""
        val file = File(path)
        var inputFile: FileInputStream? = null
        // A missing file throws FileNotFoundException here, before the try block, so it reaches
        // the caller as the declared IOException.
        inputFile = FileInputStream(file)
        try {
            // Reads the whole file into one buffer sized from its length, then encodes it with
            // NO_WRAP so the result has no line breaks.
            var buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            base64 = Base64.encodeToString(buffer, Base64.NO_WRAP)
            return base64
        } catch (e: java.lang.Exception) {
        } finally {
            inputFile.close()
        }
        return base64
    }


    /**
     * 获取虚拟按键的高度
     *
     * @param activity
     * @return
     */
    fun getNavigationBarHeight(activity: Activity): Int {
        var result = 0
        val resources = activity.resources
        // Looks up the framework's navigation_bar_height dimension by name in the "android"
        // package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        //获取NavigationBar的高度
        result = resources.getDimensionPixelSize(resourceId)
        return result
    }

    fun captureNestedScrollView(nestedScrollView: NestedScrollView): Bitmap? {
        // Sums the heights of the children so the bitmap holds the full content, not just the
        // visible viewport. The width is the scroll view's own width.
        var h = 0
        val child = nestedScrollView.childCount
        for (i in 0 until child) {
            h += nestedScrollView.getChildAt(i).height
        }

        val bitmap = Bitmap.createBitmap(nestedScrollView.width, h, Bitmap.Config.RGB_565)
        nestedScrollView.draw(Canvas(bitmap))
        return bitmap
    }

    fun scaleByScreenWidth(pixel: Float): Float {
        val screenSize = getScreenSize()
        // Scales a size given for a 1080 px wide screen. On a 720 px screen, 30 becomes 720 / 1080
        // × 30 = 20.
        var scral = screenSize[0] * 1.0f / 1080f
        scral *= pixel
        return scral
    }

    /**
     * 屏幕高度加上底部虚拟按键
     *
     * @param context
     * @return
     */
    fun getRealScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        // getRealSize includes the system decorations, unlike the display height used in
        // getScreenHeightWithNav.
        wm.getDefaultDisplay().getRealSize(point)
        return point.y
    }

    fun getScreenHeightWithNav(activity: Activity): Int {
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        // Adds the navigation bar height from getNavigationBarHeight to the height the display
        // reports.
        return display.height + getNavigationBarHeight(activity)
    }


    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var statusHeight = 0
        try {
            // Reads the internal status_bar_height resource id by reflection. Any failure leaves
            // the height at 0, which then falls back to 20 px.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = Integer.parseInt(clazz.getField("status_bar_height")[`object`].toString())
            statusHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (statusHeight == 0) {
            20
        } else statusHeight
    }

    fun getDisplayWidth(s: String): Int {
        var result = 0
        var index = 0
        val len = s.length
        while (index < len) {
            val charCode = Character.codePointAt(s, index)
            // Code points 0 to 255 count 1 and all others count 2, one step per char index. For
            // example, "a中" counts 1 + 2 = 3.
            result += if (charCode in 0..255) {
                1
            } else {
                2
            }
            index++
        }
        return result
    }

    fun createViewBitmap(view: View): Bitmap {
        // Uses the laid-out width and height, whereas captureView uses the measured ones.
        val bitmap = Bitmap.createBitmap(view!!.width, view!!.height, Bitmap.Config.RGB_565)
        var canvas = Canvas(bitmap)
        view!!.draw(canvas)
        return bitmap
    }

    fun getScreenSize(): IntArray {
        // Index 0 holds the real width and index 1 the real height in pixels, from getRealMetrics,
        // which includes the system bars.
        val size = IntArray(2)
        val dm = DisplayMetrics()
        val display =
            MyApplication.getCurrentActivity().windowManager.defaultDisplay
        display.getRealMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        var wh = "width=$screenWidth ,height=$screenHeight"
        size[0] = screenWidth
        size[1] = screenHeight
        Log.e("w_h", wh)
        return size
    }

    fun hideKeyboard(context: Context, edit: View) {
        val m = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        var isOpen = m?.isActive() == true
        // The hide request is sent for the given view's window only when the input method reports
        // itself active.
        if (isOpen) {
            m?.hideSoftInputFromWindow(edit.getWindowToken(), 0)
        }
    }


    val isFastClick: Boolean
        get() {
            // Any check within 500 ms of the previous one counts as fast. The time is updated on
            // both paths, so taps every 400 ms keep returning true.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                lastClickTime = System.currentTimeMillis()
                return true
            }
            lastClickTime = System.currentTimeMillis()
            return false
        }

    fun isKeyboardShowing(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Only an Activity context works here. Any other context fails the cast, which is caught,
        // and the method reports false.
        try {
            val rect = Rect()
            (context as Activity).window.decorView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()
            // The keyboard shows when the visible frame is not the real height minus the status
            // bar and navigation bar.
            return height != getRealScreenHeight(context) - getStatusBarHeight(
                context
            ) - getNavigationBarHeight(context)
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, pxVal: Int): Int {
        val scale =
            context!!.resources.displayMetrics.density
        // Rounds to the nearest value, like dp2px. For example, 28 px at density 2.75 is about
        // 10.18, plus 0.5, which truncates to 10 dp.
        return (pxVal / scale + 0.5f).toInt()
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    fun px2sp(context: Context, pxValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Divides by scaledDensity, which includes the user's font scale, then rounds to the
        // nearest value.
        return (pxValue / fontScale + 0.5f).toInt()
    }

    /**
     * 请求加载RecyclerView所有元素，然后将所有Item视图绘制北拼成长图
     *
     * @param view
     */
    fun captureRecyclerView(view: RecyclerView): Bitmap? {
        val adapter = view.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
        var bitmap: Bitmap? = null

        if (adapter != null) {
            var currentHolder: RecyclerView.ViewHolder
            var height = 0
            val paint = Paint()
            var itemCount = adapter.itemCount
            // The capacity is one eighth of the maximum heap in KB. Because sizeOf is not
            // overridden, each bitmap counts as 1, so this limit caps the number of entries.
            val cacheBitmapes = LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8)
            var i = 0
            while (i < itemCount) {
                // Each item gets a new holder bound off screen, measured at the list's width with
                // unbounded height, and laid out at that size. This lets items outside the visible
                // area be drawn too.
                currentHolder = adapter.createViewHolder(view, adapter.getItemViewType(i))
                adapter.onBindViewHolder(currentHolder, i)
                currentHolder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                currentHolder.itemView.layout(
                    0, 0, currentHolder.itemView.measuredWidth,
                    currentHolder.itemView.measuredHeight
                )
                currentHolder.itemView.isDrawingCacheEnabled = true
                currentHolder.itemView.buildDrawingCache()

                // An item whose drawing cache is null is not stored, but its height is still added
                // to the total on the following lines.
                val drawingCache = currentHolder.itemView.drawingCache

                if (drawingCache != null) {
                    cacheBitmapes.put(i.toString(), drawingCache)
                }
                height += currentHolder.itemView.measuredHeight
                i++
            }
            // The bitmap is as tall as all items together and as wide as the RecyclerView's
            // measured width. It uses ARGB_8888, unlike the RGB_565 of the other capture methods.
            bitmap = Bitmap.createBitmap(view.measuredWidth, height, Bitmap.Config.ARGB_8888)
            val bigCanvas = Canvas(bitmap)
            val lBackground = view.background

            // Only a plain color background is painted beneath the items; any other drawable
            // leaves the bitmap transparent.
            if (lBackground is ColorDrawable) {
                val lColor = lBackground.color
                bigCanvas.drawColor(lColor)
            }

            i = 0
            var top = 0f
            // Items are stacked in adapter order, each drawn at the sum of the cached heights
            // above it, and each cached bitmap is recycled once it has been copied.
            while (i < itemCount) {
                val bmp = cacheBitmapes.get(i.toString())
                if (bmp != null) {
                    bigCanvas.drawBitmap(bmp, 0f, top, paint)
                    top += bmp.height
                    bmp.recycle()
                }
                i++
            }
        }
        // Returns null when the RecyclerView has no adapter.
        return bitmap
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    fun sp2px(context: Context, spValue: Float): Float {
        // Converts using the display metrics, including font scale, and returns a float without
        // rounding.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            spValue, context.resources.displayMetrics
        );
    }

    /**
     * 根据字节截取字符串
     * @param content 原字符串
     * @param len 获取长度（汉字算2字节，字母、数字算1字节）
     * @return
     */
    fun subStringByWidth(content: String?, len: Int): String? {
        //如果为空，则直接返回
        if (content.isNullOrEmpty()) return content
        var strlen = 0
        val contentLen = content.length
        for (k in 0 until contentLen) {
            // Chars above 255 count 2 and all others count 1. The string is cut just before the
            // first char that pushes the total past len. Example: "ab中c" with len 3 counts a=1,
            // b=2, 中=4 > 3, so it returns "ab".
            strlen = if (content[k].toInt() > 255)
                strlen + 2//如果是汉字或者全角字符，则占2个字节
            else
                strlen + 1
            if (strlen > len) {
                val subContent = content.substring(0, k)
                return subContent
            }
        }
        return content
    }

    /*
      * 按指定宽高缩放图片
      */
    fun scaleBitmap(bgimage: Bitmap, newWidth: Double,
                    newHeight: Double): Bitmap? {

        val width = bgimage.getWidth()
        val height = bgimage.getHeight()
        // Each scale factor is the target size over the source size, so 200 × 100 scaled to 100 ×
        // 100 gives factors of 0.5 and 1.0. The true argument turns on filtering while scaling.
        val scaleWidth: Float = newWidth.toFloat() / width
        val scaleHeight: Float = newHeight.toFloat() / height
        return Bitmap.createBitmap(bgimage, 0, 0, width, height, Matrix().apply {
            postScale(scaleWidth, scaleHeight)
        }, true)
    }
}
