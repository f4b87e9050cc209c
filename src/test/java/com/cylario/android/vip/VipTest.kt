package com.cylario.android.vip

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.constant.AppConstants
import app.util.PayHelper
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.UserCenterActivity
import com.cylario.android.adapter.PackagesItemAdapter
import com.cylario.android.wxapi.WXPayEntryActivity
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.interfaces.BaseDialog
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Issue 13: buying VIP in BuyVipView with the real Alipay and WeChat SDKs against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class VipTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<out AppCompatActivity>? = null

    @Before
    fun setUp() {
        Backend.reset()
        // the prefs (SpUtil) outlive a test: no cached package list
        SpUtil.initAndGet(app)!!.put("pkgData", "")
        AppConstants.defaultTitle = ""  // the order number BuyVipView holds
    }

    @After
    fun tearDown() {
        BaseDialog.cleanAll()
        controller?.destroy()
    }

    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun tap(v: View) {
        idle()
        Thread.sleep(550)  // the app ignores taps within 500 ms (wall clock) of the last one
        v.performClick()
        idle()
    }

    /** Taps [entry] on the screen [controller] holds and waits for the buy dialog's package list. */
    private fun openBuyView(entry: Int): View {
        tap(controller!!.get().findViewById(entry))
        idle(1500)  // the panel springs in, then asks for the packages
        val buy = buyDialog()!!.dialog!!.window!!.decorView
        Backend.waitFor { buy.findViewById<RecyclerView>(R.id.vip_pkg_recyclerview).adapter!!.itemCount == 3 }
        idle()
        return buy
    }

    private fun buyDialog() = controller!!.get().supportFragmentManager.findFragmentByTag("showBuyDialog") as DialogFragment?

    /** Taps [button] of the buy view, then [row] of the payment type sheet it opens. */
    private fun pay(buy: View, button: Int, row: Int) {
        tap(buy.findViewById(button))
        val sheet = buyDialog()!!.childFragmentManager.findFragmentByTag("paytype") as DialogFragment
        tap(sheet.dialog!!.window!!.decorView.findViewById(row))
    }

    /** Pays the default package with WeChat and waits for the new order. */
    private fun payWithWechat(buy: View) {
        val before = AppConstants.defaultTitle
        pay(buy, R.id.btn_open_2_year, R.id.lin_wechat_pay)
        Backend.waitFor { AppConstants.defaultTitle != before }
    }

    /** "Have you finished paying?", shown when a payment came back unpaid or without answer. */
    private fun prompt() = BaseDialog.getRunningDialogList().filterIsInstance<MessageDialog>().firstOrNull()

    private fun tipText() = WaitDialog.getMessage()?.toString()

    /** WeChat's answer to the payment, delivered by its SDK's message channel to the app's entry screen. */
    private fun wechatAnswers(errCode: Int): WXPayEntryActivity {
        val answer = Bundle()
        PayResp().also { it.errCode = errCode }.toBundle(answer)
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + PayHelper.wxAppId
            bundle = answer
        }
        assertTrue(MMessageActV2.send(app, args))
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        return entry
    }

    @Test
    fun alipayPurchaseStaysUnpaidUntilTheOrderIsPaidThenTheUserIsVip() {
        Backend.login(app)
        controller = Robolectric.buildActivity(UserCenterActivity::class.java).setup()
        val buy = openBuyView(R.id.lin_vip_tag)
        val list = buy.findViewById<RecyclerView>(R.id.vip_pkg_recyclerview)
        fun selected() = (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.item_buy_pkg).background !is ColorDrawable }
        assertEquals(listOf(1), selected())  // the server's default package
        tap(list.getChildAt(0).findViewById(R.id.card_pkg))
        assertEquals(listOf(0), selected())
        assertEquals("月度会员", (list.adapter as PackagesItemAdapter).getSelectedPackage()!!.name)

        pay(buy, R.id.btn_to_pay, R.id.lin_ali_pay)
        Backend.waitFor { prompt() != null }  // Alipay answered: cancelled, not paid
        assertEquals("您是否已完成支付?", prompt()!!.title.toString())
        tap(prompt()!!.dialogImpl.btnSelectPositive)  // "已支付": the app asks the server
        Backend.waitFor { tipText() == "未完成支付" }

        Backend.post("test/orders/${AppConstants.defaultTitle}/paid")
        tap(prompt()!!.dialogImpl.btnSelectPositive)
        Backend.waitFor { idle(); buyDialog() == null }
        assertNull(prompt())

        controller!!.pause().resume()  // the user centre reads the user info again
        Backend.waitFor { UserManager.getUserInfo(app)!!.isIs_vip }
        controller!!.pause().resume()
        assertEquals("${LocalDate.now().plusDays(31)} 到期", controller!!.get().findViewById<TextView>(R.id.tv_vip).text.toString())
    }

    @Test
    fun aNewPackageListWithoutDefaultDropsTheOldSelection() {
        Backend.login(app)
        controller = Robolectric.buildActivity(UserCenterActivity::class.java).setup()
        val list = openBuyView(R.id.lin_vip_tag).findViewById<RecyclerView>(R.id.vip_pkg_recyclerview)
        val adapter = list.adapter as PackagesItemAdapter
        val plain = adapter.packages!!.onEach { it.is_default = 0 }
        tap(list.getChildAt(2).findViewById(R.id.card_pkg))
        adapter.updatePackages(plain.toMutableList())
        tap(list.getChildAt(2).findViewById(R.id.card_pkg))
        assertEquals(plain[2].name, adapter.getSelectedPackage()!!.name)
        adapter.updatePackages(plain.take(2).toMutableList())
        assertNull(adapter.getSelectedPackage())
    }

    @Test
    fun wechatAnswersThroughItsEntryScreenAndSuccessIsStillCheckedWithTheServer() {
        Backend.login(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val buy = openBuyView(R.id.lin_vip)

        // WeChat is not installed: nothing answers; back in the app the prompt follows a second later
        payWithWechat(buy)
        controller!!.pause().resume()
        idle(1500)
        assertEquals("您是否已完成支付?", prompt()!!.title.toString())
        tap(prompt()!!.dialogImpl.btnSelectNegative)  // "重试"
        Backend.waitFor { idle(); prompt() == null }

        // cancelled in WeChat: the entry screen hands the answer on and closes; the prompt comes again
        payWithWechat(buy)
        assertTrue(wechatAnswers(-2).isFinishing)
        assertEquals("您是否已完成支付?", prompt()!!.title.toString())
        tap(prompt()!!.dialogImpl.btnSelectNegative)
        Backend.waitFor { idle(); prompt() == null }

        // WeChat reports success, but the order is paid only when the server says so
        payWithWechat(buy)
        wechatAnswers(0)
        Backend.waitFor { tipText() == "未完成支付" }
        assertNull(prompt())
        assertTrue(buyDialog()!!.isAdded)
    }

    @Test
    fun anOrderTheServerRefusesStartsNoPayment() {
        Backend.login(app)
        Backend.reset()  // the session is gone on the server
        controller = Robolectric.buildActivity(UserCenterActivity::class.java).setup()
        val buy = openBuyView(R.id.lin_vip_tag)
        pay(buy, R.id.btn_open_2_year, R.id.lin_ali_pay)
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "数据维护中，请稍后访问" }
        controller!!.pause().resume()
        idle(1500)
        assertNull(prompt())
    }
}
