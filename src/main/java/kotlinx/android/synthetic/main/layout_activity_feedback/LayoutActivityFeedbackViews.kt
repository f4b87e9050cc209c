// Stand-in for kotlin-android-extensions (its compiler plugin does not load with this Kotlin):
// the views FeedBackActivity reads through "import kotlinx.android.synthetic.main.layout_activity_feedback.*".
package kotlinx.android.synthetic.main.layout_activity_feedback

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Like the other view getters, each read is a fresh findViewById on the activity's current content
 * view; no view is kept between reads.
 */
val Activity.btn_confirm: View get() = findViewById(R.id.btn_confirm)
val Activity.checkbox: CheckBox get() = findViewById(R.id.checkbox)
val Activity.et_feedback_info: EditText get() = findViewById(R.id.et_feedback_info)
val Activity.img_back: ImageView get() = findViewById(R.id.img_back)
val Activity.lin_close: View get() = findViewById(R.id.lin_close)
/**
 * Two separate lists under the ids recyclerView and recycler_pic, each typed RecyclerView so
 * callers can set adapters without a cast.
 */
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.recycler_pic: RecyclerView get() = findViewById(R.id.recycler_pic)
/**
 * checkbox, lin_close and refreshLayout repeat names declared for activity_pay_collect; each
 * package resolves its own R.id, so only the import decides which ones a file gets.
 */
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.tv_copy: View get() = findViewById(R.id.tv_copy)
val Activity.tv_history: TextView get() = findViewById(R.id.tv_history)
val Activity.tv_log: View get() = findViewById(R.id.tv_log)
val Activity.tv_report_des: TextView get() = findViewById(R.id.tv_report_des)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
