/*
 * Base class for the app's activities. onCreate registers with EventBus, applies the theme and
 * status bar style, sets the layout from getLayoutId, then calls initViews and initData in that
 * order. Clicks go to doClickAction, and activity and permission results are passed to the sharing
 * and permission helpers. A theme event re-applies the styling and calls onThemeChanged. onResume
 * records in preferences whether notifications are enabled, and onDestroy unregisters from
 * EventBus and empties the view cache.
 */
package com.cylario.android.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.constant.AppConstants
import app.util.AccountManager
import app.util.PermissionHelper
import app.util.SpUtil
import app.util.ThemeManager
import com.cylario.android.bean.UpdateTheTheme
import com.gyf.immersionbar.ImmersionBar
import com.umeng.socialize.UMShareAPI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity: AppCompatActivity(), View.OnClickListener {

    /**
     * The default follows light mode, giving dark status bar text on light backgrounds; subclasses
     * may override it.
     */
    protected open fun isStatusBarDarkFont(): Boolean {
        return AppConstants.isLightMode
    }

    /**
     * Hook that runs after a theme event has restyled the activity; it is empty by default.
     */
    protected open fun onThemeChanged() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also handed to the UMShare API.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        doClickAction(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        ThemeManager.applyTheme(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont(), 0.2f)
            .navigationBarColorInt(Color.WHITE)
            .autoDarkModeEnable(true)
            .navigationBarDarkIcon(true)
            .init()
        // The layout must be set before initViews, which looks views up by id, and initData runs
        // last so the views exist before data arrives.
        setContentView(getLayoutId())
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register in onCreate, so EventBus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        clearViews()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()

        // Nothing is checked while the launchFirst flag is still true or while u_close_push is
        // set.
        var launchFirst = SpUtil.initAndGet(this)?.get("launchFirst", true) as Boolean
        if (launchFirst)
            return
        val u_close_push = SpUtil.initAndGet(this)?.get("u_close_push", false) as Boolean
        Log.e("", "3-u_close_push=${u_close_push}")
        if (u_close_push)
            return
        val pushStatus = AccountManager.isNotificationEnabled(this)
        Log.e("", "4")
        val savedPushStatus = SpUtil.initAndGet(this)?.get("pushStatus", true) as Boolean
        // The current notification setting is stored only when it differs from the saved value,
        // which defaults to true: if it was on before and is now off, pushStatus becomes false.
        if (savedPushStatus == pushStatus) {
            return
        }
        SpUtil.initAndGet(this)?.put("pushStatus", pushStatus)

        Log.e("", "3->set savedPushStatus = ${pushStatus}")
    }

    protected abstract fun initViews()

    protected abstract fun initData()

    /**
     * 获取layout的id
     * @return layout’s id
     */
    protected abstract fun getLayoutId(): Int

    protected abstract fun doClickAction(v: View?)

    // Views looked up by id, kept until clearViews
    private val views: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        views.clear()
    }

    // Only views that were found are cached, so a missing id is looked up again on every call.
    open fun findViewCached(id: Int): View? {
        return views[id] ?: findViewById<View>(id)?.also { views[id] = it }
    }

    /**
     * EventBus delivers by parameter type, so every String posted reaches both this handler and
     * showPriDesDialog.
     */
    @Subscribe
    fun test(info: String) {

    }

    @Subscribe
    fun showPriDesDialog(info: String) {
        Log.e("", info)
        if (info.contains("")) {
            val status1 = info.replace("", "")
            // A remaining value of "false" dismisses the permission hint dialog; any other value
            // is shown in it.
            if (status1 == "false") {
                PermissionHelper.dismissWarmDialog()
                return
            }

            //弹出对话框提示如何获取权限
            val  fragmentManager = MyApplication.getCurrentActivity().supportFragmentManager
            PermissionHelper.showWarmDialog(fragmentManager, status1)
        }
    }

    @Subscribe
    fun updateTheTheme(themeBean: UpdateTheTheme) {
        // Uses the same styling as onCreate, so activities that are already open follow the new
        // theme.
        ThemeManager.applyTheme(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(isStatusBarDarkFont(), 0.2f)
            .navigationBarColorInt(Color.WHITE)
            .autoDarkModeEnable(true)
            .navigationBarDarkIcon(true)
            .init()
        onThemeChanged()
    }
}
