/*
 * Data-binding adapters that let layout XML attributes drive views. Two of them load an image URL
 * into an ImageView through Glide and fall back to the default head icon on error. The rest format
 * a string or number as TextView text, or pick a text colour from a status code. Each function
 * works on its own.
 */
package app.binding

import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.load.engine.DiskCacheStrategy

import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.activity.MyApplication

import com.bumptech.glide.request.RequestOptions

@BindingAdapter(value = ["imageFromUrl"], requireAll = true)
fun ImageView.bindImageFromUrl(url: String?) {
    // The width is logged as it is, and it is 0 before the view's first layout pass.
    Log.e("sjdklfjsdlfkjsdf", "${url}," + width)
    // The request crops the image to fill the view, and shows the default head icon when the URL
    // is null or fails to load.
    Glide.with(this)?.let {
        it.load(url)
            .centerCrop()
            .error(R.mipmap.default_head_icon)
            .into(this)
    }
}

@BindingAdapter(value = ["loadAttentionIcon"], requireAll = true)
fun ImageView.loadAttentionIcon(url: String?) {
    Log.e("loadAttentionIcon", "${url}")
    // Unlike bindImageFromUrl, this request is tied to the view's context and applies no crop.
    // DiskCacheStrategy.RESOURCE keeps only the decoded result on disk, not the original download.
    Glide
        .with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .apply(RequestOptions())
        .error(R.mipmap.default_head_icon)
        .into(this)
}

@BindingAdapter(value = ["setInComeMoney"], requireAll = true)
fun TextView.setInComeMoney(money: String?) {
    // A null amount is concatenated as the text null.
    this.text = "+" + money
}

@BindingAdapter(value = ["setTextInt"], requireAll = true)
fun TextView.setTextInt(code: Int) {
    this.text = "ID:" + code
}

@BindingAdapter(value = ["setWorkMoney"], requireAll = true)
fun TextView.setWorkMoney(money: String?) {
    // TextUtils.isEmpty is true for both null and "", so either one clears the text.
    if (TextUtils.isEmpty(money)) {
        this.text = ""
    } else {
        this.text = "(" + "奖金：" + money + "元" + ")"
    }
}

@BindingAdapter(value = ["setWorkStatus"], requireAll = true)
fun TextView.setWorkStatus(Status: Int) {
    // Only codes 0, 1 and 2 change the colour, resolved through the resources of
    // MyApplication.getCurrentActivity(). Any other code leaves the current colour unchanged.
    when (Status) {
        0 -> {
            this.setTextColor(
                MyApplication.getCurrentActivity().resources.getColor(R.color.work_wait)
            )
        }
        1 -> {
            this.setTextColor(
                MyApplication.getCurrentActivity().resources.getColor(R.color.work_pass)
            )
        }
        2 -> {
            this.setTextColor(
                MyApplication.getCurrentActivity().resources.getColor(R.color.work_notpass)
            )
        }
        else -> {
        }
    }
}

@BindingAdapter(value = ["setWorkTime"], requireAll = true)
fun TextView.setWorkTime(duration: Int) {
    var time = ""
    // Seconds become mm:ss. For example, 7 gives 00:07 and 45 gives 00:45.
    if (duration < 10) {
        time = "00:0" + duration
    } else if (duration < 60) {
        time = "00" + ":" + duration
    } else {
        // For 125, minutes is 2 and seconds is 5, giving 02:05. Minutes never roll into hours, so
        // 6000 gives 100:00.
        var minutes = duration / 60
        var seconds = duration - (minutes * 60)
        val minuteText = if (minutes < 10) "0$minutes" else "$minutes"
        time = if (seconds < 10) {
            minuteText + ":" + "0" + seconds
        } else {
            minuteText + ":" + seconds
        }
    }
    this.text = time
}
