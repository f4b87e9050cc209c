/*
 * Phone-number sign-in screen that also binds a phone number when launched with the bind_phone
 * extra. initViews reads the launch extras, wires the click listeners and observes three
 * view-model events: the SMS result, the bind result and the login result. Confirm checks the
 * phone, code and privacy checkbox, shows a wait dialog and calls bindPhone or login. On success
 * the matching observer saves the user info, posts events on EventBus and finishes. A login
 * matching any count of accounts other than one opens LoginUserListActivity under request code
 * 2611, and onActivityResult then finishes or warns.
 */
package com.cylario.android.activity

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.cylario.android.R
import com.cylario.android.bean.FinishLogin
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.ResultForUserInfo
import com.cylario.android.vm.PhoneNumVm
import com.google.gson.Gson
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.umeng.socialize.UMShareAPI
import app.constant.AppConstants
import app.util.ShowWebDialogHelper
import app.util.ToastHelper
import app.util.UserManager
import org.greenrobot.eventbus.EventBus

class PhoneNumLoginActivity : BaseActivity() {
    /**
     * Set once from the launch intent, then chooses bind or login on confirm and is passed along
     * to sendSms.
     */
    private var bindPhone = false
    /**
     * Read by the countdown's onTick. It is reset to false each time a countdown starts and set
     * true in onDestroy, so a running timer cancels itself instead of updating the button.
     */
    private var destroyed = false
    /**
     * Maps a resource id to its view. findViewCached fills it lazily and clearViews empties it.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var viewModel: PhoneNumVm? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_phone_num_login
    }

    override fun initData() {

    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Checks the cache first and calls findViewById only on a miss. A null result is not stored,
     * so an id with no view is looked up again on every call and returns null.
     */
    override fun findViewCached(resId: Int): View? {
        var cv = viewCache[resId]
        if (cv == null) {
            cv = findViewById(resId)
            cv?.also {
                viewCache[resId] = it
            }
        }
        return cv
    }

    override fun initViews() {
        bindPhone = intent.getBooleanExtra("bind_phone", false)
        val title = intent.getStringExtra("title_msg")
        val description = intent.getStringExtra("desc_msg")
        if (!TextUtils.isEmpty(title)) {
            (findViewCached(R.id.tv_title) as TextView).text = title
        }
        if (!TextUtils.isEmpty(description)) {
            (findViewCached(R.id.tv_desc) as TextView).text = description
        }
        // ViewModelProvider(this) scopes the view model to this activity, and the observers below
        // are tied to its lifecycle.
        viewModel = ViewModelProvider(this).get(PhoneNumVm::class.java)
        viewModel?.getSmsEvent()?.observe(this) { result ->
            ToastHelper.showToast(this, result?.message ?: "获取失败")
        }
        viewModel?.getBindEvent()?.observe(this) { result ->
            if (result?.code == 200001) {
                WaitDialog.dismiss()
                val gson = Gson()
                // Round-trips result.data through JSON so that whatever type it has is converted
                // into a DataBean.
                var dataBean = gson.fromJson(
                    gson.toJson(result.data),
                    ResultForUserInfo.DataBean::class.java
                )
                UserManager.saveUserInfo(this, dataBean)
                EventBus.getDefault().post(FinishLogin())
                EventBus.getDefault().post(GetUserInfo())
                finish()
            } else {
                TipDialog.show(result?.message ?: "绑定失败", WaitDialog.TYPE.WARNING)
            }
        }
        viewModel?.getLoginEvent()?.observe(this) { result ->
            if (result?.code == 200001) {
                val gson = Gson()
                // A null list counts as size 0 and falls into the else branch, the same as several
                // accounts.
                if ((result.data?.size ?: 0) == 1) {
                    WaitDialog.dismiss()
                    var dataBean = gson.fromJson(
                        gson.toJson(result.data?.get(0)),
                        ResultForUserInfo.DataBean::class.java
                    )
                    UserManager.saveUserInfo(MyApplication.getAppContext(), dataBean)
                    // A missing token is saved as an empty string.
                    UserManager.saveToken(this,result.data?.get(0)?.token ?: "")
                    EventBus.getDefault().post(FinishLogin())
                    EventBus.getDefault().post(GetUserInfo())
                    finish()
                } else {
                    // Several accounts match this phone number: let the user pick one
                    var str = gson.toJson(result)
                    var intent = Intent(this, LoginUserListActivity::class.java)
                    intent.putExtra("userListData", str)
                    // Request code 2611 must match the check in onActivityResult.
                    startActivityForResult(intent,2611)
                }

            } else {
                TipDialog.show(result?.message ?: "登录失败", WaitDialog.TYPE.WARNING)
            }
        }
        (findViewCached(R.id.img_back) as ImageView).setOnClickListener(this)
        (findViewCached(R.id.btn_get_sms) as Button).setOnClickListener(this)
        (findViewCached(R.id.cons_watch_user_agreement) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_watch_privacy_policy) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.btn_confirm) as Button).setOnClickListener(this)

    }

    /**
     * Moves the view from 0 to 10 px horizontally. CycleInterpolator repeats that swing counts
     * times within 500 ms, so with 3 each back-and-forth takes about 167 ms.
     */
    private fun createShakeAnimation(counts: Int): Animation {
        val translateAnimation: Animation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        translateAnimation.duration = 500
        return translateAnimation
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                val phone = (findViewCached(R.id.et_phone_num) as EditText?)?.text.toString()
                val verifi = (findViewCached(R.id.et_verifi) as EditText?)?.text.toString()
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.showToast(this, "请输入手机号码")
                } else if (TextUtils.isEmpty(verifi)) {
                    ToastHelper.showToast(this, "请输入验证码")
                } else {
                    // With the privacy box unchecked, the agreement row shakes and nothing is
                    // sent.
                    if (!(findViewCached(R.id.private_check) as CheckBox).isChecked) {
                        (findViewCached(R.id.cons_private) as ConstraintLayout).startAnimation(createShakeAnimation(3))
                    } else {
                        // On success, the observers in initViews dismiss this dialog.
                        WaitDialog.show("请稍后")
                        if (bindPhone) {
                            viewModel?.bindPhone(phone, verifi)
                        } else {
                            viewModel?.login(phone, verifi)
                        }
                    }
                }

            }
            R.id.btn_get_sms -> {
                val phone = (findViewCached(R.id.et_phone_num) as EditText?)?.text.toString()
                // Only emptiness is checked here. The phone format is not checked before sending.
                if (!TextUtils.isEmpty(phone)) {
                    viewModel?.sendSms(phone, bindPhone)
                    (findViewCached(R.id.et_verifi) as EditText).requestFocus()
                    (findViewCached(R.id.btn_get_sms) as Button?)?.isClickable = false
                    destroyed = false
                    // Cooldown before another code can be requested
                    var totalMillis = 60000L
                    var intervalMillis = 1000L
                    // Ticks every 1000 ms for 60000 ms. onTick shows whole seconds left by integer
                    // division, so 59400 ms remaining shows as 59.
                    object : CountDownTimer(totalMillis, intervalMillis) {
                        override fun onFinish() {
                            (findViewCached(R.id.btn_get_sms) as Button?)?.isClickable = true
                            (findViewCached(R.id.btn_get_sms) as Button?)?.text = "获取验证码"
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            if (destroyed) {
                                // After cancel, CountDownTimer delivers no further ticks and no
                                // onFinish, so the button stays unclickable.
                                cancel()
                                return
                            }
                            (findViewCached(R.id.btn_get_sms) as Button?)?.text =
                                String.format("%ss 后重试", millisUntilFinished / 1000)
                        }
                    }.start()
                } else {
                    ToastHelper.showToast(this, "请输入手机号码")
                }
            }

            R.id.cons_watch_user_agreement -> {
                ShowWebDialogHelper.openUrl(AppConstants.agreement1Url)
            }
            R.id.cons_watch_privacy_policy -> {
                ShowWebDialogHelper.openUrl(AppConstants.agreement2Url)
            }
            R.id.img_back -> {
                onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the share SDK first so its own callbacks still fire, whatever
        // the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2611){
            // RESULT_OK from the account list posts only FinishLogin, not GetUserInfo. Any other
            // result code, including backing out of the list, shows the failure tip.
            if (resultCode == Activity.RESULT_OK){
                WaitDialog.dismiss()
                EventBus.getDefault().post(FinishLogin())
                finish()
            }else{
                TipDialog.show(this, "登录失败", WaitDialog.TYPE.WARNING)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown at its next tick.
        destroyed = true
    }

    override fun onBackPressed() {
        // Clears the stored token whenever the user leaves this screen by back, including through
        // the back image.
        UserManager.saveToken(this, "")
        super.onBackPressed()
    }
}
