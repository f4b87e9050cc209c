/*
 * Shows a web page inside an AgentWeb view, after adding the user's token, a timestamp, a
 * signature and the user id to the url from the intent extra "url". BaseActivity calls initViews
 * and then initData. initData builds the url first because initAgentWeb loads the url field; if
 * the web view cannot be set up, the activity closes and hands the url to another app. The toolbar
 * title follows the current history entry, and pause, resume and destroy are passed on to the web
 * view's lifecycle.
 */
package com.cylario.android.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.constant.AppConstants
import app.common.SignUtils
import app.util.AdjustResizeHelper
import app.util.ToastHelper
import app.util.UserManager
import com.cylario.android.R
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import java.util.Date

class AgentWebActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until initAgentWeb finishes; every use goes through safe calls, so those calls do
     * nothing if setup failed.
     */
    var agentWeb: AgentWeb? = null

    /**
     * The full signed url, set by buildUrl and read both when loading the page and in the fallback
     * of initData.
     */
    var url = ""

    override fun initData() {
        buildUrl()
        try {
            initAgentWeb()
        }
        catch (e: Exception) {
            Log.e("", e.toString())
            // Any exception from setup ends here: the activity is finished and the same signed url
            // is offered to an external app through an ACTION_VIEW intent.
            finish()
            val uri = Uri.parse(url)
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = uri
            try {
                // Throws when no installed app can handle the intent, and the inner catch turns
                // that into a toast.
                startActivity(intent)
            }
            catch (e: Exception) {
                ToastHelper.showToast(this, "")
            }
        }
    }

    override fun initViews() {
        AdjustResizeHelper.attach(this)
        // In dark mode the back arrow is tinted white so it stays visible.
        if (!AppConstants.isLightMode) {
            findViewById<ImageView>(R.id.img_back)
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }
        findViewById<LinearLayout>(R.id.lin_close)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.img_more)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // This override replaces BaseActivity.onClick, so clicks are handled here and
        // doClickAction stays empty.
        when (v?.id) {
            R.id.lin_close -> {
                onBackPressed()
            }
        }
    }

    override fun doClickAction(v: View?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_web
    }

    fun updateTitle() {
        // Reads the current entry of the back/forward list, so the title matches the page now
        // shown after navigation or a back step; a null anywhere in the chain gives an empty
        // title.
        var title = agentWeb?.webCreator?.webView?.copyBackForwardList()?.currentItem?.title ?: ""
        if (TextUtils.isEmpty(title))
            title = ""
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun buildUrl() {
        val url = intent.extras?.getString("url", "") ?: ""
        val token = UserManager.getToken(this)
        val timeStamp = Date().time.toString()
        // The signature covers the token followed by the timestamp, and both of those values are
        // sent with it.
        val sign = SignUtils.sign(token + timeStamp + "")
        val userId = UserManager.getUserId(this)
        this.url = url + (if (url.contains("?")) "&" else "?") +
                "code=$token&plat=android&timestamp=$timeStamp&sign=$sign&wx_union_id=wx_union_id&user_id=$userId"
        Log.e("web url is", url)
    }

    fun initAgentWeb() {
        val linearLayout = findViewById<View>(R.id.lin_webView2) as LinearLayout
        val client = PageFinishedClient()

        // onReceivedTitle fires when a loaded page reports its title, which keeps the toolbar text
        // current.
        val chromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                updateTitle()
            }
        }

        // The web view fills the given LinearLayout and loads url at once, and the user is asked
        // before links open other apps.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(linearLayout,
                -1,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(-1, 3)
            .setAgentWebWebSettings(WebSettings())
            .setWebViewClient(client)
            .setWebChromeClient(chromeClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(url)
        // These bridge names are removed once the web view exists, so pages cannot call objects
        // under those names from JavaScript.
        agentWeb?.webCreator?.webView?.removeJavascriptInterface("searchBoxJavaBridge_")
        agentWeb?.webCreator?.webView?.removeJavascriptInterface("accessibility")
        agentWeb?.webCreator?.webView?.removeJavascriptInterface("accessibilityTraversal")
    }

    class WebSettings : AbsAgentWebSettings() {
        override fun bindAgentWebSupport(agentWeb: AgentWeb?) {}
    }

    class PageFinishedClient : WebViewClient() {
        /**
         * Only logs the finished page's title; the chrome client is what updates the toolbar.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val title = view?.title ?: ""
            Log.e("onPageFinished", title)
        }
    }

    override fun onBackPressed() {
        // Leave only when the web view has no page to go back to
        if (agentWeb?.back() == false) {
            super.onBackPressed()
        } else {
            // The web view stepped back a page, so the title is read again.
            updateTitle()
        }
    }

    override fun onDestroy() {
        // Each lifecycle call is forwarded to the web view before the activity's own handling
        // runs.
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        agentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }
}
