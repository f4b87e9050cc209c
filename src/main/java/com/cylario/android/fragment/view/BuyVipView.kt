/*
 * Shows a VIP package purchase panel: it lists packages, lets the user pick a package and a
 * payment channel, starts WeChat or Alipay payment, and then asks the server whether the order was
 * paid. initViews registers for EventBus and wires the clicks. loadData attaches observers to
 * BuyPackagesVm and shows cached packages, and the end of the entrance spring requests fresh ones.
 * A pay button opens PayTypeDialog, whose channel buttons come back through onButtonClick to
 * create an order. The order observer launches the payment and sets waitingForPay. EventBus
 * payment results then either query the order status or show the "have you paid" dialog, with
 * waitingForPay and isShowFailDialog keeping that dialog from appearing twice.
 */
package com.cylario.android.fragment.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.adapter.PackagesItemAdapter
import com.cylario.android.bean.AliPayResult
import com.cylario.android.bean.AliPayResultBean
import com.cylario.android.bean.ResultForBuyPackagesInfo
import com.cylario.android.bean.ResultForOrder
import com.cylario.android.bean.ResultForPayStatus
import com.cylario.android.bean.WechatPayResult
import com.cylario.android.fragment.dialog.PayTypeDialog
import com.cylario.android.fragment.dialog.base.BaseDialogFragment
import com.cylario.android.vm.BuyPackagesVm
import com.google.gson.Gson
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.constant.AppConstants
import app.util.PayHelper
import app.util.ViewUtils
import app.util.ShowWebDialogHelper
import app.util.SpUtil
import app.util.ToastHelper
import app.util.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BuyVipView(context: Context) : BaseNoAnimView(context) {

    private var packagesAdapter: PackagesItemAdapter? = null
    private var payHelper: PayHelper? = null
    private var buyVm: BuyPackagesVm? = null
    /**
     * Set by the last pay button click; the channel buttons read its id when creating the order.
     */
    private var currPackage: ResultForBuyPackagesInfo.DataBean? = null
    /**
     * Created once and reused; this view is its click listener, so channel clicks arrive in
     * onButtonClick.
     */
    private var payTypeDialog: PayTypeDialog? = null

    private var isStarted = false

    // 标记是否已经显示过支付失败提示，避免重复弹出
    private var isShowFailDialog = false

    /**
     * Stored when the user answers "paid", so onPaySuccess can dismiss it once the server confirms
     * payment.
     */
    private var messageDialog: MessageDialog? = null

    /**
     * Kept as one instance so the same Runnable is posted from onPostInflate.
     */
    private val failRunnable = Runnable { checkPayFail() }

    override fun releaseResources() {

    }


    override fun initViews() {
        // Needed for the @Subscribe payment callbacks below; onDetachedFromWindow unregisters it.
        EventBus.getDefault().register(this)

        // The image URL comes from stored config and defaults to empty, and Glide shows the
        // placeholder until it loads.
        val payimg = SpUtil.initAndGet(context)?.get("pay_picture_android", "") as String
        Glide.with(this)?.load(payimg)?.placeholder(R.mipmap.vip_pkg_of_2)?.into(findViewById<ImageView>(R.id.btn_open_2_year))

        isStarted = false
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.vip_pkg_recyclerview)?.setLayoutManager(mLayoutManager)
        packagesAdapter = PackagesItemAdapter(context)
        findViewById<RecyclerView>(R.id.vip_pkg_recyclerview)?.setAdapter(packagesAdapter)
        findViewById<ImageView>(R.id.btn_open_2_year).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_watch_vip_service).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnMultiListener(object : com.scwang.smart.refresh.layout.simple.SimpleMultiListener() {

            override fun onHeaderMoving(refreshHeader: com.scwang.smart.refresh.layout.api.RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, extendHeight: Int) {
                super.onHeaderMoving(refreshHeader, isDragging, percent, offset, headerHeight, extendHeight)
            }

            override fun onFooterMoving(
                footer: com.scwang.smart.refresh.layout.api.RefreshFooter?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                extendHeight: Int
            ) {
                super.onFooterMoving(footer, isDragging, percent, offset, footerHeight, extendHeight)
            }
        })

        findViewById<Button>(R.id.btn_to_pay).setOnClickListener(this)
        val config = SpUtil.initAndGet(context)
        if (config != null) {
            config.get("cdkey", 2)
        }
        Log.e("BuyVipView", "user / enter pay view")
    }

    // 标记是否正在等待支付回调 后台进行查询支付结果
    private var waitingForPay = false

    // 已失败时的定时查询
    private fun checkPayFail() {
        // Only fires if no payment callback has cleared waitingForPay within the delay posted in
        // onPostInflate.
        if (waitingForPay && !isShowFailDialog) {
            showPayFailDialog()
        }
    }

    // 显示支付失败的提示窗
    private fun showPayFailDialog() {
        Log.e("BuyVipView","isShowFailDialog=" + isShowFailDialog)
        if (isShowFailDialog) {
            return
        }
        // Set before the dialog is shown, so a callback and failRunnable arriving together cannot
        // stack two dialogs; it stays true after "paid" and is reset only by retry or loadData.
        isShowFailDialog = true

        Log.e("BuyVipView","1111111111111111111111")
        MessageDialog.show("您是否已完成支付?", "若您已经成功支付，请选择已支付。", "已支付", "重试")
            .setOkButtonClickListener { dialog, v ->
                messageDialog = dialog
                Log.e(
                    "BuyVipView",
                    "user choose had pay success ,the out_trade_no is ：" + AppConstants.defaultTitle
                )
                // Returns true here and false for retry; after "paid" the stored dialog is
                // dismissed explicitly by onPaySuccess.
                requestPayOrderStatus()
                return@setOkButtonClickListener true
            }
            .setCancelButtonClickListener { dialog, v ->
                Log.e("BuyVipView","user choose retry")
                // Retry clears all three pieces of state, so the next purchase can show the dialog
                // again.
                messageDialog = null
                isShowFailDialog = false
                waitingForPay = false
                return@setCancelButtonClickListener false
            }.setCancelable(false)
    }

    // 支付回调成功
    private fun onPaySuccess(payStatus: ResultForPayStatus?) {
        TipDialog.show("已完成支付", WaitDialog.TYPE.SUCCESS)
        // The confirmation dialog is dismissed before the other dialogs are cleared, including any
        // wait dialog left by requestPayOrderStatus.
        messageDialog?.dismiss()
        BaseDialog.cleanAll()
        messageDialog = null

        // The user info is refreshed and the view closed 500 ms later, and only when
        // commonListener and its handler are present.
        commonListener?.handler?.postDelayed({
            val userInfo = UserManager.getUserInfo(context)
            UserManager.saveUserInfo(context,userInfo);
            commonListener?.onClose();
        }, 500)
    }

    override fun loadData() {
        // Requires a host fragment; the ViewModel and all observers are scoped to it.
        val fra: BaseDialogFragment = commonListener?.fragment!!
        buyVm = ViewModelProvider(fra).get(BuyPackagesVm::class.java)
        buyVm?.payStatusData?.observe(fra, Observer{ t ->
            Log.e("BuyVipView","back checking order->" + AppConstants.defaultTitle + " result is->：" + t?.data?.pay_status)
            // Only pay_status 1 counts as paid; a null response, missing data or any other status
            // shows the not-paid tip and leaves the flags unchanged.
            if (t != null && t.data != null && t.data?.pay_status == 1) {
                onPaySuccess(t)
            } else {
                // 支付失败
                TipDialog.show("未完成支付")
            }
        });
        buyVm?.buyPackagesInfoData?.observe(fra, Observer { t ->
            if (t != null && t.code == 200001 && t.data != null) {
                findViewById<ProgressBar>(R.id.progress2).setVisibility(
                    View.GONE
                )
                packagesAdapter?.updatePackages(t.data)
                val config = SpUtil.initAndGet(context)
                if (config != null) {
                    val packagesObj = Gson().toJson(t)
                    config.put("pkgData", packagesObj)
                }
            } else {
                ToastHelper.showToast(context, "请求失败")
            }

        })
        buyVm?.orderData?.observe(fra, Observer { t: ResultForOrder? ->
            val order = t?.data
            if (t == null || order == null) {
                ToastHelper.showToast(context, "数据维护中，请稍后访问")
            } else {
                // Set before launching the payment, so onPostInflate can schedule the fail check
                // if the view is rebuilt before a callback arrives.
                waitingForPay = true
                if (payHelper == null) {
                    payHelper = PayHelper()
                }
                // The order number is kept globally for the log lines and is cleared in
                // onDetachedFromWindow.
                AppConstants.defaultTitle = order.out_trade_no
                // pay_type is compared with the same codes passed to createOrder; any other value
                // launches nothing and waitingForPay stays true.
                if (t.pay_type == PayHelper.codeOne) {
                    // 微信支付
                    payHelper?.payWithWeChat(
                        context,
                        order.receipt
                    )
                } else if (t.pay_type == PayHelper.codeTwo) {
                    // 支付宝支付
                    payHelper?.payWithAlipay(
                        order.receipt.alipay
                    )
                }
            }
        })

        // 强制关掉支付
        waitingForPay = false
        isShowFailDialog = false

        val config = SpUtil.initAndGet(context)
        val packagesObj = config?.get("pkgData", "") as String
        // With an empty cache the spinner shows until the network response; otherwise the cached
        // packages appear now and are replaced when fresh data arrives.
        if (TextUtils.isEmpty(packagesObj)) {
            findViewById<ProgressBar>(R.id.progress2).setVisibility(
                View.VISIBLE
            )
        } else {
            findViewById<ProgressBar>(R.id.progress2).setVisibility(
                View.GONE
            )
            packagesAdapter?.updatePackages(Gson().fromJson(
                packagesObj,
                ResultForBuyPackagesInfo::class.java
            ).data)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_buy_vip_view
    }

    @Subscribe
    fun wechatPayResult(myPay: WechatPayResult) {
        Log.e("BuyVipView","receive wx pay callback（0 success）：" + myPay.errCode)
        // Any callback clears the waiting flag, so failRunnable will no longer show the dialog;
        // the log marks errCode 0 as success.
        waitingForPay = false;
        if (myPay.errCode == 0) {
            Log.e("BuyVipView","app hint order " + AppConstants.defaultTitle + " pay success by wx，checking from server")
            requestPayOrderStatus()
        } else {
            Log.e("BuyVipView","app hint order " + AppConstants.defaultTitle + " pay fail by wx")

            showPayFailDialog()
        }
    }

    @Subscribe
    fun aliPayResult(myPay: AliPayResultBean) {
        waitingForPay = false;
        val payResult = AliPayResult(myPay.map)
        Log.e("BuyVipView","receive zfb pay callback（9000 success）：" + payResult.resultStatus)
        val resultStatus = payResult.getResultStatus()
        // The status is compared as the string "9000", which the log marks as success; anything
        // else goes to the fail dialog.
        if (TextUtils.equals(resultStatus, "9000")) {
            Log.e("BuyVipView","app hint order " + AppConstants.defaultTitle + " pay success by zfb，checking from server")
            requestPayOrderStatus()

        } else {
            Log.e("BuyVipView","app hint order " + AppConstants.defaultTitle + " pay fail by zfb")

            showPayFailDialog()
        }
    }


    /**
     * The result comes back through the payStatusData observer in loadData, which closes the view
     * or shows the not-paid tip.
     */
    private fun requestPayOrderStatus() {
        WaitDialog.show("请稍后");
        buyVm?.loadPayStatus()
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun onButtonClick(v: View?) {
        if (v?.id == R.id.bg) {
            commonListener?.onClose()
        } else if(v?.id == R.id.lin_ali_pay){
            // codeTwo here and codeOne below must match the branches in the orderData observer
            // that pick Alipay or WeChat.
            buyVm?.createOrder(PayHelper.codeTwo, currPackage?.id.toString())
            payTypeDialog?.dismissAllowingStateLoss();
            Log.e("BuyVipView","pay type choose zfb")
        } else if(v?.id == R.id.lin_wechat_pay){
            buyVm?.createOrder(PayHelper.codeOne, currPackage?.id.toString())
            payTypeDialog?.dismissAllowingStateLoss();
            Log.e("BuyVipView","pay type choose wx")
        }else if (v?.id == R.id.btn_open_2_year || v?.id == R.id.btn_to_pay) {
            // btn_to_pay takes the list selection, while the image button takes the adapter's
            // default package.
            if (v?.id == R.id.btn_to_pay) {
                currPackage = packagesAdapter?.getSelectedPackage()
            } else {
                currPackage = packagesAdapter?.getDefaultPackage()
            }
            // Both buttons go on the same way once the package is chosen.
            if (currPackage == null) {
                ToastHelper.showToast(context, "未选中任何套餐");
            } else {
                if (payTypeDialog == null) {
                    payTypeDialog = PayTypeDialog()
                    payTypeDialog?.setClickListener(this);
                }
                // Shown in the host fragment's child fragment manager, so a host fragment must
                // exist.
                payTypeDialog?.show(commonListener?.fragment?.childFragmentManager!!, "paytype");
            }

        } else if (v?.id == R.id.tv_watch_vip_service) {
            ShowWebDialogHelper.openUrl(AppConstants.agreement5Url)
        }else if (v?.id == R.id.img_close){
            commonListener?.onClose()
        }
    }

    override fun playEnterAnimation() {
        val screen = ViewUtils.getScreenSize()
        // scrollDist is the second entry of the screen size and scales the spring values into
        // guideline percents.
        val scrollDist = screen[1]

        // 上下弹窗入场动画
        val anim = SpringAnimation(findViewById(R.id.guide_buy), DynamicAnimation.TRANSLATION_Y)
        val endScrollY = 0.25f * scrollDist
        val valueScrollY = 1.0F * scrollDist
        val spring = SpringForce(endScrollY)
        spring.dampingRatio = 0.75f
        spring.stiffness = 400.0f
        // The spring runs from 1.0 × dist to 0.25 × dist, and dividing by dist gives the guideline
        // percent; e.g. with dist 2000, values go 2000 → 500 and the percent goes 1.0 → 0.25.
        anim.addUpdateListener { animation, value, velocity ->
            val guide = findViewById<Guideline>(R.id.guide_buy)
            guide?.let { it.setGuidelinePercent(value / scrollDist) }
        }
        // Packages are requested only once the spring ends, so the list fills after the panel has
        // settled.
        anim.addEndListener { animation, canceled, value, velocity ->
            buyVm?.loadBuyPackagesInfo();
        }
        anim.setSpring(spring)
        anim.setStartValue(valueScrollY)
        anim.start()
    }

    override fun onPostInflate() {
        super.onPostInflate()
        // If a payment is still pending with no callback and no dialog after re-inflation, the
        // fail check runs 1000 ms later.
        if (waitingForPay && !isShowFailDialog) {
            commonListener?.handler?.postDelayed(failRunnable, 1000)
        }
    }

    override fun getOutAnim(): Animator {
        // Reverses the entrance: the guideline moves from 0.25 back to 1.0 over 300 ms, slowing
        // near the end.
        val animator = ValueAnimator.ofFloat(0.25f, 1.0f)
        animator.addUpdateListener { valueAnim: ValueAnimator ->
            val scrollY = valueAnim.animatedValue as Float
            val guide = findViewById<Guideline>(R.id.guide_buy)
            guide?.setGuidelinePercent(scrollY)
        }
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        return animator
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the stored order number and stops receiving payment events once the view leaves
        // the window.
        AppConstants.defaultTitle = ""
        EventBus.getDefault().unregister(this)
    }
}
