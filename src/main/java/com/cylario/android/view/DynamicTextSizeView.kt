/*
 * Draws its text itself on a single line and shrinks the font when the text is wider than the
 * view. A private Paint holds the working size: setText and setMyTextsize reset it to
 * defaultTextSize, and each onDraw runs autoFitText, which lowers it one pixel at a time until the
 * text fits and keeps it there until the next reset. onSizeChanged supplies the width and height
 * that fitting and placement rely on, while disableAutoSizing and enableCentering change how the
 * baseline and the start x are chosen.
 */
package com.cylario.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import app.util.ViewUtils
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class DynamicTextSizeView(context: Context, attrs: AttributeSet?) :
        androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    private var paint: Paint? = null
    private var textBounds: Rect? = null
    private var viewWidth = 0
    private var viewHeight = 0

    /*
     *文字的默认大小
     */
    private var defaultTextSize = 0f
    private var decimalFormat: DecimalFormat? = null
    private var fontScale = 1f
    private var autoSizing = true
    private var textCentered = false
    private var textWidth = 0f

    constructor(context: Context) : this(context, null)

    init {
        //获取默认大小
        defaultTextSize = textSize
        Log.e("sjdkfjskdlvf", "textsize=$defaultTextSize")
        //初始化画笔
        paint = Paint()
        paint!!.color = textColors.defaultColor
        //设置画笔的字体大小，就是我们需要的默认大小
        paint!!.textSize = defaultTextSize
        paint!!.isAntiAlias = true
        paint!!.typeface = this.typeface
        //初始化边框
        textBounds = Rect()
        // Captured once at construction; autoFitText divides by it before the sp conversion.
        fontScale = context.resources.configuration.fontScale
    }

    /**
     * 重置文本内容，并将画笔的字体大小恢复为默认大小
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        //设置画笔的字体大小，为上面的默认大小
        paint?.textSize = defaultTextSize
        super.setText(text, type)
    }

    /*
     *手动设置文字大小
     */
    fun setMyTextsize(textsize: Float) {
        defaultTextSize = textsize
        paint?.textSize = textsize
    }

    fun setText2(text: CharSequence?) {
        setText(text, BufferType.NORMAL)
    }

    /**
     * The color goes only to the private paint that onDraw uses; postInvalidate schedules a redraw
     * and can be called from any thread.
     */
    override fun setTextColor(color: Int) {
        paint?.color = color
        postInvalidate()
    }

    /**
     * 测量文字，宽度超出视图时逐级缩小字体
     */
    private fun autoFitText() {
        textWidth = paint?.measureText(this.text.toString()) ?: 0f
        /*
         *当文字的宽度大于view的宽度时
         */
        if (textWidth > viewWidth) {
            Log.e("ssssssss", "txtW > currentWidth")
            // Starts one below the default and stops at the first size whose width fits, e.g.
            // default 40 with text first fitting at 32 leaves the paint at 32. If none fits the
            // paint ends at 1, and a default below 2 makes the loop empty, leaving the size
            // unchanged.
            for (i in defaultTextSize.toInt() - 1 downTo 1) {
                paint?.textSize = i.toFloat()
                //更新后测量文字宽度
                if ((paint?.measureText(this.text.toString()) ?: 0f) <= viewWidth) {
                    break
                }
                Log.e("ssssssss", "for")
            }
            if (decimalFormat == null) {
                // 固定使用 '.' 作为小数点，保证格式化结果能被重新解析为浮点数
                decimalFormat = DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).apply {
                    roundingMode = RoundingMode.FLOOR
                }
            }
            // The fitted pixel size is divided by fontScale, passed to ViewUtils.px2sp and cut to
            // two decimals, e.g. 13.4567 becomes 13.45, then applied as the TextView's own text
            // size in sp; the private paint is not changed by this call.
            val textSize: Float = decimalFormat?.format(ViewUtils.px2sp(context, (paint?.textSize ?: 0f) / fontScale))?.toFloat() ?: 0f
            setTextSize(textSize)
            //更新调整后的文字宽度
            textWidth = paint?.measureText(this.text.toString()) ?: 0f
        }
        //获取文字的边框
        Log.e("ssssssss", "getTextBounds")
        // Bounds are taken at the current paint size; onDraw uses their height to place the
        // baseline.
        paint?.getTextBounds(this.text.toString(), 0, this.text.length, textBounds)
    }

    /**
     * super.onDraw is not called, so only this drawText output appears; after a shrink, later
     * draws measure at the smaller size and skip the loop.
     */
    override fun onDraw(canvas: Canvas?) {
        //文字属性改变
        autoFitText()
        /*
         *设置文字显示的位置，由源代码可知这里是文字的基线
         *
         *为了让文字居中，故需要计算文字所在矩形框的高度，将文字的边框上下移相同距离
         */
        var textHeight: Int = if (autoSizing) {
            // Integer math takes four fifths of the bounds height, e.g. 25 gives 20.
            textBounds!!.height() * 4 / 5
        } else {
            textBounds!!.height()
        }
        // The baseline sits at half of view height plus text height, e.g. view 60 and text 20 put
        // it at 40.
        val y = (viewHeight + textHeight) * 0.5f
        var x = 0f
        // With centering on, a view 200 wide and text 150 wide start the text at x = 25; otherwise
        // it starts at the left edge.
        if (textCentered) {
            /*
             * 文字居中：将开始位置x设置为（画布宽度减去所有文字宽度）乘以0.5f，因为整个画布的中间位置是0.5f
             * 这里主要是在文字宽度比画布宽度小时有效
             */
            x = (viewWidth - textWidth) * 0.5f
        }
        canvas?.drawText(this.text.toString(), x, y, paint!!)
        Log.e("ssssssss", "-----------------draw------------------")
    }

    /*
     *记录视图的宽高
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        Log.e("onSizeChanged", "$viewWidth , $viewHeight")
    }

    /**
     * 计算基线时改用文字边框的完整高度
     */
    fun disableAutoSizing() {
        autoSizing = false
    }

    /**
     * 当文字宽度小于视图宽度时，设置文字居中显示
     */
    fun enableCentering() {
        textCentered = true
    }

    /**
     * Returning false leaves every touch unconsumed, so it passes to the parent.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
