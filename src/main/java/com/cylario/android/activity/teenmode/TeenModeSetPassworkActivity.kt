/*
 * Runs a PIN-entry screen that either turns teen mode on, by entering a new password twice, or
 * turns it off, by verifying the existing one. The step field picks the stage: initial entry,
 * confirmation, or verification when teen mode is already enabled at start. Logged-in users go
 * through TeenModeVm, whose LiveData results are handled in initData, while guests are checked
 * against the password TeenModeManager stores. On success the mode flag is updated, TeenModeChange
 * and RefreshEvent are posted on EventBus (plus ExitEvent when turning off), and the screen
 * finishes.
 */
package com.cylario.android.activity.teenmode

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.cylario.android.R
import com.cylario.android.activity.BaseActivity
import com.cylario.android.bean.TeenModeChange
import com.cylario.android.vm.TeenModeVm
import com.jyn.vcview.VerificationCodeView
import event.ExitEvent
import event.RefreshEvent
import kotlinx.android.synthetic.main.activity_teen_mode_set_passwork.*
import org.greenrobot.eventbus.EventBus
import app.util.ProgressHelper
import app.util.TeenModeManager
import app.util.ToastHelper
import app.util.UserManager
import app.util.ViewUtils

class TeenModeSetPassworkActivity : BaseActivity() {
    var viewModel: TeenModeVm? = null

    /**
     * The three stage values are only ever compared against step; they are never persisted.
     */
    val stepInitial = 0
    val stepConfirm = 1
    val stepVerify = 2
    var step: Int = stepInitial
    /**
     * Holds the first entry from the initial stage until the confirmation stage compares against
     * it.
     */
    var password: String = ""

    override fun initData() {
        viewModel = ViewModelProvider(this).get(TeenModeVm::class.java)

        // Only code 200001 counts as success; any other result shows the server message, or a
        // fallback when it is absent, and clears the input so the user retries at the same stage.
        viewModel?.resetPasswordLiveData?.observe(this) {
            if (it?.code == 200001) {
                TeenModeManager.setTeenModeEnabled(this, true)
                EventBus.getDefault().post(TeenModeChange(true))
                EventBus.getDefault().post(RefreshEvent())
                ViewUtils.hideKeyboard(this, verficationCodeView)
                finish()
            } else {
                ToastHelper.showToast(this, it?.message ?: "密码设置失败，请重试")
                verficationCodeView.setEmpty()
            }
        }

        // Same handling as above, but success switches teen mode off and also posts ExitEvent.
        viewModel?.setPasswordLiveData?.observe(this) {
            if (it?.code == 200001) {
                TeenModeManager.setTeenModeEnabled(this, false)
                EventBus.getDefault().post(TeenModeChange(false))
                EventBus.getDefault().post(RefreshEvent())
                EventBus.getDefault().post(ExitEvent())
                ViewUtils.hideKeyboard(this, verficationCodeView)
                finish()
            } else {
                ToastHelper.showToast(this, it?.message ?: "密码错误")
                verficationCodeView.setEmpty()
            }
        }
    }

    override fun initViews() {
        lin_close.setOnClickListener(this)
        tv_find_password.setOnClickListener(this)

        // 根据当前模式设置默认状态
        step = if (TeenModeManager.isTeenModeEnabled(this)) {
            tv_tag_name.text = "关闭青少年模式"
            tv_tag_des.text = "请输入密码确认"
            // The find-password link is shown here, where a forgotten password must be entered.
            ProgressHelper.showView(lin_find_password)
            stepVerify
        } else {
            // With teen mode off, the layout's default labels stay and entry starts at the initial
            // stage.
            stepInitial
        }

        verficationCodeView.setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(view: View?, content: String?) {
            }

            // Fires once all code cells are filled; the current step decides whether this entry is
            // a new password, its confirmation or a verification.
            override fun onComplete(view: View?, content: String?) {
                if (step == stepInitial) {
                    step = stepConfirm
                    tv_tag_name.text = "确认密码"
                    tv_tag_des.text = "启动青少年模式，需先设置独立密码"

                    password = content!!

                    // The same view is reused for the confirmation entry, so it must be emptied
                    // first.
                    verficationCodeView.setEmpty()
                } else if (step == stepConfirm) {
                    // Entering 1234 then 1243 fails here: the input is cleared, step stays at
                    // confirmation and the stored first entry is kept.
                    if (content != password) {
                        verficationCodeView.setEmpty()
                        ToastHelper.showToast(this@TeenModeSetPassworkActivity, "两次密码不一致，请重试")
                        return
                    }

                    // For logged-in users, step stays at confirmation until the
                    // resetPasswordLiveData observer finishes or clears the input.
                    if (UserManager.isLoggedIn(this@TeenModeSetPassworkActivity)) {
                        viewModel?.resetPassword(content)
                    } else {
                        TeenModeManager.setPassword(this@TeenModeSetPassworkActivity, content)

                        // 设置成功，立即开启青少年模式并返回
                        TeenModeManager.setTeenModeEnabled(this@TeenModeSetPassworkActivity, true)
                        EventBus.getDefault().post(TeenModeChange(true))
                        EventBus.getDefault().post(RefreshEvent())
                        ViewUtils.hideKeyboard(this@TeenModeSetPassworkActivity, verficationCodeView)
                        finish()
                    }
                } else {
                    if (UserManager.isLoggedIn(this@TeenModeSetPassworkActivity)) {
                        viewModel?.openTeenMode(content!!)
                    } else {
                        // For guests, verification only compares against the locally stored
                        // password; on a mismatch step stays at verification.
                        val savePassword = TeenModeManager.getPassword(this@TeenModeSetPassworkActivity)
                        if (savePassword == content) {
                            TeenModeManager.setTeenModeEnabled(this@TeenModeSetPassworkActivity, false)
                            EventBus.getDefault().post(TeenModeChange(false))
                            EventBus.getDefault().post(RefreshEvent())
                            EventBus.getDefault().post(ExitEvent())
                            ViewUtils.hideKeyboard(this@TeenModeSetPassworkActivity, verficationCodeView)
                            finish()
                        } else {
                            verficationCodeView.setEmpty()
                            ToastHelper.showToast(this@TeenModeSetPassworkActivity, "密码错误，请重试")
                        }
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_teen_mode_set_passwork
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.lin_close -> {
                onBackPressed()
            }
            R.id.tv_find_password -> {
                // Opens password recovery on top of this screen, which stays on the back stack.
                startActivity(Intent(this@TeenModeSetPassworkActivity, TeenModeFindPasswordActivity::class.java))
            }
        }
    }

    override fun onBackPressed() {
        // Back from confirmation returns to the initial stage with restored labels instead of
        // closing; from any other stage the screen finishes.
        if (step == stepConfirm) {
            step = stepInitial
            tv_tag_name.text = "设置密码"
            tv_tag_des.text = "启动青少年模式，需先设置独立密码"
            verficationCodeView.setEmpty()
            return
        }
        finish()
    }
}
