/*
 * Lets the user switch a daily reminder on or off and pick its time, keeping the settings in
 * preferences under isMsgWarmOpen, msgWarmTitle and msgWarmTime. initData gets DayWarmVm and
 * observes msgRemindData. It then fills the screen from preferences and calls loadMsgRemind with
 * true. A response with the expected code is written back to preferences and shown again. Changing
 * the switch or the time sends the switch state and time text through loadMsgRemind with false.
 */
package com.cylario.android.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.constant.AppConstants
import app.util.AccountManager
import app.util.SpUtil
import com.cylario.android.R
import com.cylario.android.bean.ResultForMsgRemind
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.NotificationWarmView
import com.cylario.android.vm.DayWarmVm
import com.github.gzuliyujiang.wheelpicker.TimePicker
import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity
import com.suke.widget.SwitchButton

class DayWarmActivity : BaseActivity() {

    /**
     * Created in initData, which runs after initViews has added the switch listener, so the
     * listener reaches it through a safe call.
     */
    var viewModel : DayWarmVm? = null

    override fun initData() {
        viewModel = ViewModelProvider(this).get(DayWarmVm::class.java)
        viewModel?.msgRemindData?.observe(this, Observer<ResultForMsgRemind?> { t ->
            if (t?.code == 200001) {
                SpUtil.initAndGet(this)?.put("isMsgWarmOpen", (t.data?.is_open ?: 1) == 1)
                SpUtil.initAndGet(this)?.put("msgWarmTitle", t.data?.content ?: "")
                SpUtil.initAndGet(this)?.put("msgWarmTime", t.data?.time ?: "09:00")
                refreshWarmSettings()
            }
        })
        // Shows the saved values at once, before any response arrives.
        refreshWarmSettings()
        viewModel?.loadMsgRemind(true, findViewById<SwitchButton>(R.id.switch_button).isChecked, "")
    }

    override fun initViews() {
        if (!AppConstants.isLightMode) {
            findViewById<ImageView>(R.id.img_back)
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.img_menu_item)
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        // The default of true matches refreshWarmSettings, so a first visit shows the reminder as
        // on.
        val isOpen = SpUtil.initAndGet(this)?.get("isMsgWarmOpen", true) as Boolean
        findViewById<SwitchButton>(R.id.switch_button)?.isChecked = isOpen
        findViewById<SwitchButton>(R.id.switch_button)?.setOnCheckedChangeListener { button, isChecked ->
            Log.e("can_bg_listen", isChecked.toString())
            // Every switch change sends the new state together with the time now shown.
            viewModel?.loadMsgRemind(false, findViewById<SwitchButton>(R.id.switch_button).isChecked,
                findViewById<TextView>(R.id.tv_warm_time).text.toString())

            // The notification dialog appears only when the reminder is switched on while
            // notifications are disabled; switching off never prompts.
            if (isChecked && !AccountManager.isNotificationEnabled(this)) {
                val dialog = CommonNoAnimDialog()
                dialog.setContentView(NotificationWarmView(this))
                val  fragmentManager = MyApplication.getCurrentActivity().supportFragmentManager
                dialog.show(fragmentManager, "BindPhoneNumView")
            }
        }
        findViewById<LinearLayout>(R.id.lin_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lin_choose_warm_time).setOnClickListener(this)
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.lin_close -> {
                finish()
            }
            R.id.lin_choose_warm_time -> {
                val picker = TimePicker(this)
                val linkage = picker.wheelLayout

                // Hours 0 to 23 and minutes 0 to 59 in steps of one, starting at the current time.
                linkage.hourWheelView.setRange(0, 23, 1)
                linkage.minuteWheelView.setRange(0, 59, 1)
                linkage.setDefaultValue(TimeEntity.now())
                linkage.setTimeMode(0)

                picker.setOnTimePickedListener { hour, minute, second ->
                    Log.e("", "hour=${hour} minute=${minute} second=${second}")
                    // Both parts are padded to two digits, so hour 7 and minute 5 give "07:05",
                    // the same form as the default 09:00.
                    val hourStr = if (hour < 10) {
                        "0${hour}"
                    }
                    else {
                        hour.toString()
                    }
                    val minuteStr = if (minute < 10) {
                        "0${minute}"
                    }
                    else {
                        minute.toString()
                    }
                    findViewById<TextView>(R.id.tv_warm_time).text = "${hourStr}:${minuteStr}"
                    // The picked time is sent through the view model right after it is shown, with
                    // the current switch state.
                    viewModel?.loadMsgRemind(false, findViewById<SwitchButton>(R.id.switch_button).isChecked,
                        findViewById<TextView>(R.id.tv_warm_time).text.toString())
                }
                picker.show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_day_warm
    }

    /**
     * Always dark status bar text, whatever the theme.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    /**
     * Writes the three saved values to the title, the time and the switch; it runs at start and
     * after each response with the expected code.
     */
    private fun refreshWarmSettings() {
        val isOpen = SpUtil.initAndGet(this)?.get("isMsgWarmOpen", true) as Boolean
        val msgWarmTitle = SpUtil.initAndGet(this)?.get("msgWarmTitle", "") as String
        val msgWarmTime = SpUtil.initAndGet(this)?.get("msgWarmTime", "09:00") as String

        findViewById<TextView>(R.id.tv_day_warm_title).text = msgWarmTitle
        findViewById<TextView>(R.id.tv_warm_time).text = msgWarmTime
        findViewById<SwitchButton>(R.id.switch_button).isChecked = isOpen
    }
}
