/*
 * Shows the teen-mode status screen, where the status label, button caption and description follow
 * whether teen mode is on. onResume asks TeenModeManager for the current state each time the
 * screen comes back. It takes the description from SpUtil under "young_open_desc" or
 * "young_close_desc", and falls back to built-in text when SpUtil or the key yields null. The main
 * button opens TeenModeSetPassworkActivity. The close row, or any RefreshEvent received through
 * EventBus, finishes the screen.
 */
package com.cylario.android.activity.teenmode

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.util.SpUtil
import app.util.TeenModeManager
import com.cylario.android.R
import com.cylario.android.activity.BaseActivity
import event.RefreshEvent
import org.greenrobot.eventbus.Subscribe

class TeenModeActivity : BaseActivity() {
    /**
     * Keyed by view id and emptied by clearViews.
     */
    private val cachedViews = mutableMapOf<Int, View>()

    /**
     * Any RefreshEvent delivered here closes the screen, whatever the event carries.
     */
    @Subscribe
    fun CloseTeenModeView(d: RefreshEvent) {
        finish()
    }

    override fun clearViews() {
        cachedViews.clear()
    }

    // 使用缓存查找View
    override fun findViewCached(id: Int): View? {
        // Only non-null lookups are stored, so an id the layout lacks is searched again on every
        // call.
        return cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
    }
    
    override fun initData() {
    }

    /**
     * The casts throw if an id is missing from the layout. The tv_des1 text set here is
     * overwritten in onResume by the state-specific description.
     */
    override fun initViews() {
        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.btn_open_teenmode) as Button).setOnClickListener(this)
        (findViewCached(R.id.tv_des1) as TextView).text = (SpUtil.initAndGet(this)?.get("young_open_desc","自动开启时间锁，每天使用时长不超过40分钟。每日晚22时至次日早6时期间无法使用简讯")?:"自动开启时间锁，每天使用时长不超过40分钟。每日晚22时至次日早6时期间无法使用简讯").toString()
    }

    override fun getLayoutId(): Int = R.layout.activity_teen_mode

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.lin_close -> finish()
            R.id.btn_open_teenmode -> {
                val i = Intent(this, TeenModeSetPassworkActivity::class.java)
                startActivity(i)
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so returning from the password screen shows the new state.
        if (TeenModeManager.isTeenModeEnabled(this)) {
            (findViewCached(R.id.tv_teen_mode) as TextView).setText("青少年模式已开启")
            (findViewCached(R.id.btn_open_teenmode) as Button).setText("关闭青少年模式")
            (findViewCached(R.id.tv_des1) as TextView).text = (SpUtil.initAndGet(this)?.get("young_open_desc","自动开启时间锁，每天使用时长不超过40分钟。每日晚22时至次日早6时期间无法使用简讯")?:"自动开启时间锁，每天使用时长不超过40分钟。每日晚22时至次日早6时期间无法使用简讯").toString()
        } else {
            (findViewCached(R.id.tv_teen_mode) as TextView).setText("青少年模式未开启")
            (findViewCached(R.id.btn_open_teenmode) as Button).setText("开启青少年模式")
            (findViewCached(R.id.tv_des1) as TextView).text = (SpUtil.initAndGet(this)?.get("young_close_desc","自动开启时间锁，每天使用时长不超过40分钟， 每日晚22时至次日早6时期间无法使用简讯\n\n开启青少年模式，需先设置独立密码，如忘记\n密码可通过申诉重置密码")?:"自动开启时间锁，每天使用时长不超过40分钟， 每日晚22时至次日早6时期间无法使用简讯\n\n开启青少年模式，需先设置独立密码，如忘记\n密码可通过申诉重置密码").toString()
        }
    }
}
