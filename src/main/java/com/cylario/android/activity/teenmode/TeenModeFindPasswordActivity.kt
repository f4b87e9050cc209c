/*
 * Shows password-recovery instructions for teen mode: a fixed title and a description read from
 * SpUtil under "young_pwd_desc". The built-in text is used when SpUtil or the key yields null.
 * Views are cached by id as in the teen-mode screen, and the close row is the only control.
 */
package com.cylario.android.activity.teenmode

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.SpUtil
import com.cylario.android.R
import com.cylario.android.activity.BaseActivity

class TeenModeFindPasswordActivity : BaseActivity() {
    private val cachedViews = mutableMapOf<Int, View>()

    override fun clearViews() {
        cachedViews.clear()
    }

    // 使用缓存查找View
    override fun findViewCached(id: Int): View? {
        // A miss falls back to findViewById and caches only non-null results.
        return cachedViews[id] ?: findViewById<View>(id)?.also { cachedViews[id] = it }
    }
    
    override fun initData() {
    }

    /**
     * The casts throw if lin_close, tv_title or tv_des1 is absent.
     */
    override fun initViews() {
        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tv_title) as TextView).setText("找回密码")
        (findViewCached(R.id.tv_des1) as TextView).text = (SpUtil.initAndGet(this)?.get("young_pwd_desc","若您需要重置时间锁或青少年模式的密码，请您发送邮件至kf@service.example，主题命名为【您的简讯账号UID+青少年模式密码重置】。\n\n邮件中请您上传本人手持身份证和写有“仅用于简讯密码重置”纸张的照片，要求本人、身份证和纸张在同一照片中，且字迹清晰可辨。\n\n您的资料仅用于密码重置申诉，简讯不会泄露您的个人信息，并会尽快为您处理。")?:"若您需要重置时间锁或青少年模式的密码，请您发送邮件至kf@service.example，主题命名为【您的简讯账号UID+青少年模式密码重置】。\n\n邮件中请您上传本人手持身份证和写有“仅用于简讯密码重置”纸张的照片，要求本人、身份证和纸张在同一照片中，且字迹清晰可辨。\n\n您的资料仅用于密码重置申诉，简讯不会泄露您的个人信息，并会尽快为您处理。").toString()
    }

    override fun getLayoutId(): Int = R.layout.activity_teen_mode_find_password

    override fun doClickAction(v: View?) {
        // Clicks from any other view are ignored.
        when (v?.id) {
            R.id.lin_close -> finish()
        }
    }
}
