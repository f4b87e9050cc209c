/*
 * Shows the signed-in user's ID, nickname, gender and Alipay account as rows of a menu, and lets
 * the user edit each of them through the view model's dialogs. initViews fills each row of
 * lin_menu from the locally stored user info, tags it with its title and keeps its value TextView
 * in menuValueViews under that title. A click is routed by that tag to the matching view model
 * dialog. initData observes the set result: on success it updates the row text and the stored user
 * info, and on failure it shows a toast and posts an event so the input dialog hides its progress.
 * Edit results reach the screen only through the views that initViews registered in
 * menuValueViews.
 */
package com.cylario.android.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.bean.InputMsgDialogHelper
import com.cylario.android.fragment.view.InputMsgView
import com.cylario.android.vm.UserInfoVm
import com.kongzue.dialogx.dialogs.WaitDialog
import app.constant.AppConstants
import app.util.ProgressHelper
import app.util.ToastHelper
import app.util.UserManager
import org.greenrobot.eventbus.EventBus

/**
 * 用户个人信息页面。
 * 支持昵称、性别、支付宝账户三项设置。
 * 修改结果通过 [InputMsgDialogHelper] 事件总线反馈。
 */
class UserInfoActivity : BaseActivity() {

    /**
     * Created in initData and null until then, so a click that arrives earlier does nothing.
     */
    private var viewModel: UserInfoVm? = null

    /**
     * Holds views already found by id, so repeated lookups through findViewCached skip
     * findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // 0=昵称, 1=性别, 2=支付宝账户（同菜单项顺序对应）
    private val menuTitles = mapOf(0 to "昵称", 1 to "性别", 2 to "支付宝账户")
    /**
     * Maps a menu title to that row's value TextView; filled in initViews and read both to show
     * edit results and to pass the current value into the dialogs.
     */
    private var menuValueViews: ArrayMap<String, TextView>? = ArrayMap()

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view when there is one, otherwise looks it up and caches it; a null
     * lookup is not cached, so a missing id is searched again on every call.
     */
    override fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initViews() {
        (findViewCached(R.id.tv_title) as TextView).text = "个人信息"
        Glide.with(this)
            .load(R.mipmap.default_head_icon)
            .into(findViewCached(R.id.img_header) as ImageView)

        if (!AppConstants.isLightMode) {
            (findViewCached(R.id.img_back) as ImageView).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        // When there is no user info, the page shows ID:0, leaves the nickname and account rows
        // empty and shows gender as 未设置.
        val userInfo = UserManager.getUserInfo(this)
        (findViewCached(R.id.tv_id) as TextView).text = "ID:${userInfo?.id ?: 0}"

        // 遍历菜单项，初始化标题、值视图和点击事件
        val itemCount = (findViewCached(R.id.lin_menu) as LinearLayout).childCount
        // Row i takes the title menuTitles[i], so the layout's rows must follow the order
        // nickname, gender, Alipay account; a row past index 2 gets a null title and an empty
        // value.
        for (i in 0 until itemCount) {
            val item = (findViewCached(R.id.lin_menu) as LinearLayout).getChildAt(i)
            item.findViewById<TextView>(R.id.tv_name).text = menuTitles[i]
            if (!AppConstants.isLightMode) {
                item.findViewById<ImageView>(R.id.img_tag).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                item.findViewById<ConstraintLayout>(R.id.rl_type2).background = null
                item.findViewById<View>(R.id.view_bottom_line)?.visibility = View.GONE
            }
            // 根据用户信息设置初始显示值
            item.findViewById<TextView>(R.id.tv_tag_value).text = when (i) {
                0 -> userInfo?.nickname ?: ""
                // sex 1 shows 男, sex 2 shows 女, and any other value, including null, shows 未设置.
                1 -> when (userInfo?.sex) { 1 -> "男"; 2 -> "女"; else -> "未设置" }
                2 -> userInfo?.ali_account ?: ""
                else -> ""
            }
            // The title doubles as the click tag, which doClickAction compares with menuTitles to
            // choose the dialog.
            item.tag = menuTitles[i]
            item.setOnClickListener(this)
            menuValueViews?.put(menuTitles[i], item.findViewById(R.id.tv_tag_value))
            // Only the last row loses its bottom divider; with three rows that happens when i ==
            // 2.
            if (i == itemCount - 1) ProgressHelper.hideView(item.findViewById(R.id.view_bottom_line))
        }
        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
    }

    override fun initData() {
        this.viewModel = ViewModelProvider(this)[UserInfoVm::class.java]
        viewModel?.setUserInfoLiveData?.observe(this) { resultForSetUserInfo ->
            WaitDialog.dismiss()
            // Any code other than 200001, including a null result, takes the failure branch and
            // asks the open input dialog to hide its progress rather than dismiss.
            if (resultForSetUserInfo?.code != 200001) {
                ToastHelper.showToast(this, resultForSetUserInfo?.message ?: "设置失败")
                EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.HIDE_PROGRESS))
            } else {
                // item says which field was set (0 nickname, 1 gender, 2 Alipay account) and
                // itemValue carries the new value; each branch updates the row text first and then
                // writes the value into the stored user info.
                when (resultForSetUserInfo.item) {
                    0 -> {
                        // 昵称修改成功
                        menuValueViews?.get(menuTitles[0])?.text = resultForSetUserInfo.itemValue
                        val userInfo = UserManager.getUserInfo(this)
                        userInfo?.nickname = resultForSetUserInfo.itemValue
                        UserManager.saveUserInfo(this, userInfo)
                        ToastHelper.showToast(this, resultForSetUserInfo.message ?: "设置成功")
                        EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.DISMISS))
                    }
                    1 -> {
                        // 性别修改成功，更新本地缓存
                        menuValueViews?.get(menuTitles[1])?.text = if (resultForSetUserInfo.itemValue == "1") "男" else "女"
                        val userInfo = UserManager.getUserInfo(this)
                        userInfo?.sex = resultForSetUserInfo.itemValue.toInt()
                        UserManager.saveUserInfo(this, userInfo)
                    }
                    2 -> {
                        // 支付宝账户修改成功，更新本地缓存
                        menuValueViews?.get(menuTitles[2])?.text = resultForSetUserInfo.itemValue
                        val userInfo = UserManager.getUserInfo(this)
                        userInfo?.ali_account = resultForSetUserInfo.itemValue
                        UserManager.saveUserInfo(this, userInfo)
                        EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.DISMISS))
                    }
                }
            }
        }
    }

    override fun doClickAction(view: View?) {
        if (view?.id == R.id.lin_close) finish()

        if (view?.tag != null) {
            when (view.tag) {
                // The row's current text is passed in as the starting value of the edit dialog.
                menuTitles[0] -> {
                    // 昵称：弹出编辑弹窗
                    viewModel?.showNicknameDialog(this, menuValueViews?.get(menuTitles[0])?.text.toString(), supportFragmentManager)
                }
                // The row text is turned back into the code passed to showGenderDialog; for
                // example 女 gives 2, while 未设置 or an empty text gives 0.
                menuTitles[1] -> {
                    // 性别：0=未设置, 1=男, 2=女
                    val type = when (menuValueViews?.get(menuTitles[1])?.text.toString()) {
                        "男" -> 1
                        "女" -> 2
                        else -> 0
                    }
                    viewModel?.showGenderDialog(type)
                }
                menuTitles[2] -> {
                    // 支付宝账户
                    viewModel?.showAliAccountDialog(this, menuValueViews?.get(menuTitles[2])?.text.toString(), supportFragmentManager)
                }
            }
        }
    }
}
