/*
 * Login screen offering WeChat, QQ and SMS login. The two third-party buttons only proceed when
 * the agreement checkbox is ticked, and otherwise shake the agreement row. If it is ticked, the
 * chosen type is saved and loginByThirdParty is called. The loginInfoEvent observer reads that
 * saved type back to pick the server call. The loginResultEvent observer then stores the token and
 * either sends the user to phone binding or stores the profile, posts GetUserInfo and closes. A
 * posted FinishLogin event also closes this screen.
 */
package com.cylario.android.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.constant.AppConstants
import app.util.ShowWebDialogHelper
import app.util.ToastHelper
import app.util.UserManager
import com.cylario.android.R
import com.cylario.android.bean.FinishLogin
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.ResultForUserInfo
import com.cylario.android.vm.LoginVm
import com.google.gson.Gson
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginActivity : BaseActivity() {
    private val viewCache = mutableMapOf<Int, View?>()

    override fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    /**
     * EventBus handler that finishes this screen when a FinishLogin event is posted.
     */
    @Subscribe
    fun FinishLogin(singin: FinishLogin) {
        finish()
    }

    private var viewModel: LoginVm? = null
    override fun initData() {
        viewModel = ViewModelProvider(this)[LoginVm::class.java]
        viewModel?.loginInfoEvent?.observe(this) {
            if (it == null) {
                WaitDialog.dismiss()
                ToastHelper.showToast(this, "登陆失败")
            } else {
                // Relies on the type saved at click time. For any value other than "wechat" or
                // "qq", nothing is called and the wait dialog stays open.
                when (UserManager.getLoginType(this)) {
                    "wechat" -> {
                        viewModel?.loginByOauth(it.accessToken, it.unionid)
                    }

                    "qq" -> {
                        viewModel?.registerThirdParty(
                            it.screen_name,
                            it.profile_image_url,
                            it.unionid
                        )
                    }
                }
            }
        }
        viewModel?.loginResultEvent?.observe(this) {
            if (it != null && it.code == 200001) {
                WaitDialog.dismiss()
                // The token comes from the first data element, and an empty string is stored if
                // that element is null.
                UserManager.saveToken(this, it.data[0]?.token ?: "")
                // With no phone number, this screen opens phone binding in bind mode and is not
                // finished here.
                if (TextUtils.isEmpty(it.data[0]?.phone)) {
                    val intent = Intent(this, PhoneNumLoginActivity::class.java)
                    intent.putExtra("bind_phone", true)
                    intent.putExtra("title_msg", "绑定手机号")
                    intent.putExtra("desc_msg", "请绑定手机号以完成登录")
                    startActivity(intent)
                } else {
                    // A Gson round trip converts the element into ResultForUserInfo.DataBean by
                    // matching JSON field names. Fields that DataBean lacks are dropped.
                    val gson = Gson()
                    val userString = gson.toJson(it.data[0])
                    val data = gson.fromJson(userString, ResultForUserInfo.DataBean::class.java)
                    UserManager.saveUserInfo(this, data)
                    // Lets subscribers elsewhere know that user info has just been saved.
                    EventBus.getDefault().post(GetUserInfo())
                    finish()
                }

            } else {
                // Falls back to a generic failure text when the result or its message is null.
                TipDialog.show(it?.message ?: "登陆失败")
            }
        }
    }

    override fun initViews() {
        (findViewCached(R.id.lin_close2) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.lin_wechat_login) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.lin_qq_login) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.lin_sms_login) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_watch_user_agreement) as ConstraintLayout).setOnClickListener(
            this
        )
        (findViewCached(R.id.cons_watch_privacy_policy) as ConstraintLayout).setOnClickListener(
            this
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Moves the view between -10 and +10 px horizontally. CycleInterpolator runs counts sine
     * cycles within 500 ms, so 3 gives three swings that end back at 0.
     */
    fun createShakeAnimation(counts: Int): Animation {
        val translateAnimation: Animation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        translateAnimation.duration = 500
        return translateAnimation
    }

    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.lin_close2 -> {
                finish()
            }

            R.id.lin_wechat_login -> {  //微信登录
                // WeChat login is blocked until the agreement checkbox is ticked. The shake points
                // the user to it instead.
                if (!(findViewCached(R.id.private_check) as CheckBox).isChecked) {
                    (findViewCached(R.id.cons_private) as ConstraintLayout).startAnimation(
                        createShakeAnimation(
                            3
                        )
                    )
                } else {
                    // The dialog is cancelable, and this class only dismisses it on a null
                    // loginInfoEvent or a successful login result.
                    WaitDialog.show(this, "请稍后").setCancelable(true)
                    // Must be saved before loginByThirdParty, because the loginInfoEvent observer
                    // reads this value to choose loginByOauth.
                    UserManager.saveLoginType(this, "wechat")
                    viewModel?.loginByThirdParty(this)
                }
            }

            R.id.lin_qq_login -> { //QQ登录
                if (!(findViewCached(R.id.private_check) as CheckBox).isChecked) {
                    (findViewCached(R.id.cons_private) as ConstraintLayout).startAnimation(
                        createShakeAnimation(
                            3
                        )
                    )
                } else {
                    // The same flow as WeChat, but the saved "qq" type routes the observer to
                    // registerThirdParty.
                    WaitDialog.show(this, "请稍后").setCancelable(true)
                    UserManager.saveLoginType(this, "qq")
                    viewModel?.loginByThirdParty(this)
                }

            }

            R.id.lin_sms_login -> { //手机号登录
                // Unlike the third-party buttons, SMS login does not check the agreement box
                // before opening the phone login screen.
                startActivity(Intent(this, PhoneNumLoginActivity::class.java))
            }

            R.id.cons_watch_user_agreement -> { //用户协议
                // Opens the user agreement URL from AppConstants.
                ShowWebDialogHelper.openUrl(AppConstants.agreement1Url)
            }

            R.id.cons_watch_privacy_policy -> { //隐私政策
                // Opens the privacy policy URL from AppConstants.
                ShowWebDialogHelper.openUrl(AppConstants.agreement2Url)
            }
        }
    }

}
