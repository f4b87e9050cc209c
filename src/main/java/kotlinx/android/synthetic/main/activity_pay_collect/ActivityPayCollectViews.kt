// Stand-in for kotlin-android-extensions (its compiler plugin does not load with this Kotlin):
// the views PayCollectActivity reads through "import kotlinx.android.synthetic.main.activity_pay_collect.*".
package kotlinx.android.synthetic.main.activity_pay_collect

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.cylario.android.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Each getter here calls findViewById again on every read, so nothing is kept and the result
 * follows the activity's current content view.
 */
val Activity.checkbox: CheckBox get() = findViewById(R.id.checkbox)
val Activity.cons_pri: View get() = findViewById(R.id.cons_pri)
val Activity.cons_record: View get() = findViewById(R.id.cons_record)
val Activity.cons_record_after: View get() = findViewById(R.id.cons_record_after)
val Activity.img_extra: View get() = findViewById(R.id.img_extra)
val Activity.img_play: ImageView get() = findViewById(R.id.img_play)
val Activity.img_publish: ImageView get() = findViewById(R.id.img_publish)
val Activity.lin_close: View get() = findViewById(R.id.lin_close)
/**
 * The declared type is the type asked of findViewById, so a view of another class under this id
 * fails with a cast error when read.
 */
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.tv_cancel: View get() = findViewById(R.id.tv_cancel)
val Activity.tv_priv1: View get() = findViewById(R.id.tv_priv1)
/**
 * As extensions on any Activity, these compile wherever imported; the package imported decides
 * which file's same-named getters, such as lin_close, are used.
 */
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
