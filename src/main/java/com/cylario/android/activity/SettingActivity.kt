/*
 * Settings screen that builds a fixed list of menu rows plus a server-driven privacy link list,
 * and wires each row to its action. Rows in lin_menu are addressed by position: menuTitles gives
 * each row its title and its tag, and doClickAction dispatches on that tag. SettingVm supplies
 * three LiveData streams (account result, update info, privacy menu), all observed in initData;
 * the privacy menu is cached in SpUtil so initViews can show the last copy at once. The push
 * switch, its prompt listeners and onResume share ignoreSwitchChange, pendingPushPermission and
 * the pushStatus preference to keep the switch, the reminder row and PlaybackReporter in step with
 * the system notification permission.
 */
package com.cylario.android.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constant.AppConstants
import app.util.AccountManager
import app.util.ProgressHelper
import app.util.ShowWebDialogHelper
import app.util.SpUtil
import app.util.TeenModeManager
import app.util.ToastHelper
import app.util.UserManager
import app.warm.CommonWarmView
import app.warm.ShareDialog
import com.cylario.android.R
import com.cylario.android.activity.teenmode.TeenModeActivity
import com.cylario.android.adapter.PersonPrivacyAdapter
import com.cylario.android.bean.ResultForPrivacyMenuData
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.LogoutView
import com.cylario.android.vm.SettingVm
import com.google.gson.Gson
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.suke.widget.SwitchButton
import com.umeng.socialize.UMShareAPI
import playback.PlaybackReporter
import update.UpdateView

class SettingActivity : BaseActivity(), PersonPrivacyAdapter.OnUrlClickListener {

    var viewModel: SettingVm? = null
    /**
     * Bound only to the switch in row 4; stays null if lin_menu has fewer rows.
     */
    var pushSwitch: SwitchButton? = null
    /**
     * Row 5, kept so updatePushMenu can show or hide it after initViews.
     */
    var remindMenuView: View? = null
    /**
     * Value text of row 2, rewritten on every onResume from the teen mode state.
     */
    var tagValueView: TextView? = null
    var menuAdapter: PersonPrivacyAdapter? = null
    /**
     * Set when the daily reminder row is tapped while logged out; onResume consumes it and opens
     * DayWarmActivity if the login succeeded.
     */
    var pendingDayWarm = false
    // set after sending the user to the notification settings
    var pendingPushPermission = false
    /**
     * Raised on touch down and before each setChecked done by code; onPushSwitchChanged writes it
     * into u_close_push when the switch turns off, then lowers it.
     */
    var ignoreSwitchChange = false
    /**
     * Index is the row's position in lin_menu; the title doubles as the row's tag, so renaming a
     * title also changes which branch of doClickAction the row hits, e.g. row 3 tagged 分享App opens
     * the share dialog.
     */
    val menuTitles = mapOf(
        0 to "在线客服",
        1 to "举报",
        2 to "青少年模式",
        3 to "分享App",
        4 to "消息推送",
        5 to "每日提醒",
        6 to "版本信息"
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(SettingVm::class.java)
        // Code 200001 counts as success and logs the user out; any other response, or null, shows
        // the server message or the fallback text.
        viewModel?.commonRspLiveData?.observe(this, ObserverDelegate { resp ->
            if (resp != null && resp.code == 200001) {
                logoutAndFinish()
             } else {
                 ToastHelper.showToast(
                     this@SettingActivity,
                     if (resp != null) resp.message ?: "申请失败" else "申请失败")
            }
        })
        // Only a success whose data has status 1 opens the update dialog; every other case falls
        // through to the tip dialog with the server message or the default text.
        viewModel?.updateInfoLiveData?.observe(this, ObserverDelegate { resp ->
            if (resp != null && resp.code == 200001 && resp.data != null
                && resp.data.status == 1
            ) {
                WaitDialog.dismiss()
                val updateDialog = CommonNoAnimDialog()
                updateDialog.setContentView(
                    UpdateView(
                        this@SettingActivity,
                        resp
                    )
                )
                updateDialog.setThemeResId(R.style.MyDialog_notFull)
                // Shown on the fragment manager of whatever activity MyApplication reports as
                // current, not necessarily this one.
                val fragmentManager = MyApplication.getCurrentActivity().supportFragmentManager
                updateDialog.show(fragmentManager, "updateView")
                 return@ObserverDelegate
            }
            TipDialog.show(
                if (resp != null && resp.data != null) resp.data.message ?: "已是最新版本" else "已是最新版本")
        })
        viewModel?.privacyMenuLiveData?.observe(this, ObserverDelegate { resp ->
            if (resp == null || resp.code != 200001 || (resp.data?.size ?: 0) <= 0) {
                Log.e("privacydata", "is null")
                // A menu already filled from the cache stays shown.
                if (menuAdapter?.itemCount == 0) ProgressHelper.hideView(findViewById<View>(R.id.recycler_menu))
                return@ObserverDelegate
            }
            // The successful response is stored as JSON under menuData so initViews can fill the
            // adapter on the next launch before the request returns.
            val sp = SpUtil.initAndGet(this@SettingActivity)
            sp?.put("menuData", Gson().toJson(resp))
            menuAdapter?.updateData(resp.data)
        })
        // Requested after all three observers are registered; the privacy observer uses
        // menuAdapter, which initViews creates.
        viewModel?.fetchPrivacyMenuData()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "设置"
        if (!AppConstants.isLightMode) {
            findViewById<ImageView>(R.id.img_back).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        // Rows get titles by position, so a row with an index above 6 gets a null title and tag.
        val menuCount = findViewById<LinearLayout>(R.id.lin_menu).childCount
        // Defaults to 0, which keeps the daily reminder row hidden.
        val remindStatus = SpUtil.initAndGet(this)?.get("remind_status", "0") as String
        for (i in 0 until menuCount)
        {
            val menuView = findViewById<LinearLayout>(R.id.lin_menu).getChildAt(i)
            menuView.findViewById<TextView>(R.id.tv_item_title).text = menuTitles[i]
            menuView.tag = menuTitles[i]
            // Every row routes its click to this activity; doClickAction then matches the tag.
            menuView.setOnClickListener(this)
            when {
                i == 2 -> { //青少年模式
                    tagValueView = menuView.findViewById(R.id.tv_tag_value)
                }
                i == 5 -> { //每日提醒
                    if (remindStatus == "0") {
                        ProgressHelper.hideView(menuView)
                    }
                    remindMenuView = menuView
                }
            }
            // Safe calls because not every row layout contains all of these views.
            if (!AppConstants.isLightMode) {
                menuView.findViewById<ImageView>(R.id.img_tag)?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                menuView.findViewById<ConstraintLayout>(R.id.rl_type2)?.background = null
                menuView.findViewById<ConstraintLayout>(R.id.rl_type3)?.background = null
                menuView.findViewById<ConstraintLayout>(R.id.cons_11)?.background = null
                menuView.findViewById<View>(R.id.view_bottom_line)?.visibility = View.GONE
            }
            // The last row is the version row: it gets fixed text and skips the switch setup below
            // via continue.
            if (i == menuCount - 1) {
                menuView.findViewById<TextView>(R.id.tv_tag_value).text = "1.1.0(56)"
                continue
            }
            if (i == 4) {
                pushSwitch = menuView.findViewById(R.id.switch_button)
                // Returning false leaves the touch to the switch itself; the listener only marks
                // the coming change.
                pushSwitch?.setOnTouchListener(object: View.OnTouchListener{
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        event?.let {
                            if (it.action == MotionEvent.ACTION_DOWN) {
                                Log.e("switchDark","down")
                                ignoreSwitchChange = true
                            }
                        }
                        return false
                    }

                })
                // remindStatus is the value read once in initViews, not re-read when the switch
                // changes.
                pushSwitch?.setOnCheckedChangeListener { view, isChecked ->
                    onPushSwitchChanged(remindStatus, view, isChecked)
                }
            }
        }
        // The account deactivation row reuses the menu item layout.
        findViewById<View>(R.id.login_off).findViewById<TextView>(R.id.tv_item_title).text = "注销账号"
        findViewById<View>(R.id.login_off).setOnClickListener(this)
        if (!AppConstants.isLightMode) {
            findViewById<View>(R.id.login_off).findViewById<ImageView>(R.id.img_tag).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<View>(R.id.login_off)?.background = null
        }
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_menu).layoutManager = linearLayoutManager
        // Privacy links from the adapter come back through onUrlClick.
        menuAdapter = PersonPrivacyAdapter(this).apply {
            listener = this@SettingActivity
        }
        findViewById<RecyclerView>(R.id.recycler_menu).adapter = menuAdapter

        // When a cached menu exists it is shown at once and replaced later by the observer in
        // initData.
        val datasStr = SpUtil.initAndGet(this)?.get("menuData", "") as String
        if (!TextUtils.isEmpty(datasStr)) {
            val datas = Gson().fromJson(datasStr, ResultForPrivacyMenuData::class.java)
            menuAdapter?.updateData(datas?.data)
        }
        findViewById<LinearLayout>(R.id.lin_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit_login).setOnClickListener(this)
    }

    fun logoutAndFinish() {
        UserManager.logout(this)
        finish()
    }

    fun updatePushMenu(
        isNotificationEnabled: Boolean,
        remindStatus: String
    ) {
        // The reminder row is shown only when push is on and remind_status is not 0, and hidden
        // whenever push is off; e.g. (true, 1) shows, (false, 1) hides, and (true, 0) leaves it
        // unchanged.
        if (isNotificationEnabled) {
            if (remindStatus != "0") {
                ProgressHelper.showView(remindMenuView)
            }
            return
        }
        ProgressHelper.hideView(remindMenuView)
    }

    fun onPushSwitchChanged(remindStatus: String, view: SwitchButton, isChecked: Boolean) {
        Log.e("switchDark", isChecked.toString())
        // Turning off stores the ignoreSwitchChange flag as u_close_push, while turning on always
        // clears it.
        if (!isChecked) {
            SpUtil.initAndGet(this)?.put("u_close_push", ignoreSwitchChange)
        } else {
            SpUtil.initAndGet(this)?.put("u_close_push", false)
        }
        // Lowered here so the next change starts unmarked.
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false
        }
        // Turning on without system permission shows the prompt and returns before pushStatus is
        // saved; confirm opens the settings, cancel turns the switch back off.
        if (isChecked && !AccountManager.isNotificationEnabled(this)) {
            val dialog = CommonNoAnimDialog()
            val commonWarmView = CommonWarmView(this)
            commonWarmView.setNormalTipsText(getString(R.string.notifi_warm))
            commonWarmView.setBtnText("点击前往")
            commonWarmView.setOnComfirmListener(
                SwitchConfirmListener(
                    dialog,
                    this
                )
            )
            dialog.setCancelListener(SwitchCancelListener(this))
            dialog.setContentView(commonWarmView)
            dialog.show(supportFragmentManager, "BindPhoneNumView")
            return
        }
        // Reached when the switch turns off, or turns on with permission granted: the choice is
        // saved and applied to the reminder row and the push reporter.
        SpUtil.initAndGet(this)?.put("pushStatus", isChecked)
        updatePushMenu(isChecked, remindStatus)
        if (isChecked) {
            PlaybackReporter.enablePush(MyApplication.getAppContext())
            return
        }
        PlaybackReporter.disablePush(MyApplication.getAppContext())
    }

    override fun onUrlClick(jumpUrl: String) {
        ShowWebDialogHelper.openUrl(jumpUrl)
    }

    /**
     * Two independent dispatches: the first by view id for the close, logout and deactivation
     * views, the second by tag for the menu rows; row 4 has no branch because its switch handles
     * input.
     */
    override fun doClickAction(view: View?) {
        when(view?.id) {
            R.id.lin_close -> finish()
            R.id.tv_exit_login -> logoutAndFinish()
            R.id.login_off -> {
                val dialog = CommonNoAnimDialog()
                val commonWarmView = CommonWarmView(this)
                commonWarmView.setMyView(
                    LogoutView(
                        this
                    )
                )
                commonWarmView.setBtnText("申请注销")
                commonWarmView.setOnComfirmListener(object: CommonWarmView.OnConfirmListener {
                    override fun onConfirm(mode: CommonWarmView.ButtonType) {
                        // Requests deactivation and closes the dialog at once, without waiting for
                        // the response.
                        viewModel?.deactivateAccount()
                        dialog?.dismiss()
                    }
                })
                dialog.setContentView(
                    commonWarmView
                )
                dialog.setThemeResId(R.style.MyDialog_notFull)
                dialog.show(supportFragmentManager, "warmView")
            }
        }
        when(view?.tag) {
            menuTitles.get(0) -> { //在线客服
                startActivity(Intent(this, FeedBackActivity::class.java))
            }
            menuTitles.get(1) -> { //举报
                val intent = Intent(this, FeedBackActivity::class.java)
                intent.putExtra("isReport", true)
                startActivity(intent)
            }
            menuTitles.get(2) -> { //青少年模式
                startActivity(Intent(this, TeenModeActivity::class.java))
            }
            menuTitles.get(3) -> { //分享App
                val shareDialog = CommonNoAnimDialog()
                shareDialog.setContentView(ShareDialog(this))
                shareDialog.setThemeResId(R.style.MyDialog_notFull);
                shareDialog.show(supportFragmentManager, "Share2FriendView")
            }
            menuTitles.get(5) -> { //每日提醒
                // A logged-out tap opens login and sets pendingDayWarm so onResume can continue to
                // the reminder screen.
                if (UserManager.isLoggedIn(this)) {
                    startActivity(Intent(this, DayWarmActivity::class.java))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    pendingDayWarm = true
                }
            }
            menuTitles.get(6) -> { //版本信息
                // The wait dialog is dismissed by the update observer only in its success branch.
                WaitDialog.show("请稍后")
                viewModel?.fetchUpdateInfo()
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("jslkdjlskdjf","1")
        // Forwards the result to the Umeng share SDK, which needs it to finish shares started from
        // the share dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume because the user may have logged in or out on another screen.
        if (!UserManager.isLoggedIn(this)) {
            ProgressHelper.hideView(findViewById<TextView>(R.id.tv_exit_login))
            ProgressHelper.hideView(findViewById<View>(R.id.login_off))
        } else {
            ProgressHelper.showView(findViewById<TextView>(R.id.tv_exit_login))
            ProgressHelper.showView(findViewById<View>(R.id.login_off))
        }
        if (pendingDayWarm) {
            pendingDayWarm = false
            if (UserManager.isLoggedIn(this)) {
                startActivity(Intent(this, DayWarmActivity::class.java))
            }
        }
        // Back from the notification settings: the switch is forced to match the real permission,
        // with ignoreSwitchChange raised first so the change counts as marked.
        if (pendingPushPermission) {
            Log.e("jsljdfklsdfs","2")
            pendingPushPermission = false
            if(!AccountManager.isNotificationEnabled(this)) {
                ignoreSwitchChange = true
                pushSwitch?.setChecked(false)
                PlaybackReporter.disablePush(MyApplication.getAppContext())
            } else {
                SpUtil.initAndGet(this)?.put("pushStatus", true)
                ignoreSwitchChange = true
                pushSwitch?.setChecked(true)
                PlaybackReporter.enablePush(MyApplication.getAppContext())
            }
        } else {
            // Normal resume restores the switch from pushStatus, default true, and refreshes the
            // reminder row with a freshly read remind_status.
            val pushStatus = SpUtil.initAndGet(this)?.get("pushStatus", true) as Boolean
            pushSwitch?.setChecked(pushStatus)
            val remindStatus = SpUtil.initAndGet(this)?.get("remind_status", "0") as String
            updatePushMenu(pushStatus, remindStatus)
        }
        // The teen mode label is refreshed here because TeenModeActivity can change the state
        // while this screen is paused.
        if (TeenModeManager.isTeenModeEnabled(this)) {
            tagValueView?.text ="已开启"
        } else {
            tagValueView?.text = "未开启"
        }
    }
}
