// Stand-in for kotlin-android-extensions (its compiler plugin does not load with this Kotlin):
// the views TeenModeSetPassworkActivity reads through
// "import kotlinx.android.synthetic.main.activity_teen_mode_set_passwork.*".
package kotlinx.android.synthetic.main.activity_teen_mode_set_passwork

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cylario.android.R
import com.jyn.vcview.VerificationCodeView

val Activity.lin_close: View get() = findViewById(R.id.lin_close)
val Activity.lin_find_password: View get() = findViewById(R.id.lin_find_password)
val Activity.tv_find_password: View get() = findViewById(R.id.tv_find_password)
val Activity.tv_tag_des: TextView get() = findViewById(R.id.tv_tag_des)
val Activity.tv_tag_name: TextView get() = findViewById(R.id.tv_tag_name)
val Activity.verficationCodeView: VerificationCodeView get() = findViewById(R.id.verficationCodeView)
