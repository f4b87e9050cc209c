// Stand-in for AgentWeb (com.just.agentweb, not served): a small working replacement over an
// Android WebView. with(activity) builds it: the WebView goes into the given parent, with a thin
// progress bar as the default indicator; go(url) loads the page; back() walks the history;
// getWebLifeCycle() pauses, resumes and destroys the WebView. The security check type is kept
// but nothing is checked by it (no JavaScript interfaces are added here).
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Everything is set up at once in createAgentWeb; the app's own clients are used as they are, with
 * the activity, link flags and progress bar written into them, where AgentWeb wraps them in its
 * own.
 */
public class AgentWeb {
    public enum SecurityType {
        STRICT_CHECK
    }

    private final WebCreator webCreator;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(WebView webView) {
        this.webCreator = new WebCreator(webView);
        this.webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean back() {
        WebView webView = webCreator.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        final Activity activity;
        ViewGroup parent;
        int index;
        ViewGroup.LayoutParams layoutParams;
        int indicatorColor = -1;
        int indicatorHeightDp;
        AbsAgentWebSettings settings;
        WebViewClient webViewClient;
        WebChromeClient webChromeClient;
        SecurityType securityType;
        DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        boolean interceptUnknownUrl;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = layoutParams;
            return new IndicatorBuilder(this);
        }
    }

    public static class IndicatorBuilder {
        private final AgentBuilder builder;

        IndicatorBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        /** A progress bar of the given colour (-1: the default colour) and height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return new CommonBuilder(builder);
        }
    }

    public static class CommonBuilder {
        private final AgentBuilder builder;

        CommonBuilder(AgentBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder setAgentWebWebSettings(AbsAgentWebSettings settings) {
            builder.settings = settings;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            builder.webViewClient = client;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            builder.webChromeClient = client;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            builder.securityType = type;
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            builder.openOtherPageWays = ways;
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            builder.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            AgentBuilder b = builder;
            WebView webView = new WebView(b.activity);
            FrameLayout frame = new FrameLayout(b.activity);
            frame.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar indicator = new ProgressBar(b.activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            if (b.indicatorColor != -1) {
                indicator.getProgressDrawable().setTint(b.indicatorColor);
            }
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, b.indicatorHeightDp,
                    b.activity.getResources().getDisplayMetrics());
            frame.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            b.parent.addView(frame, b.index, b.layoutParams);

            AgentWeb agentWeb = new AgentWeb(webView);
            AbsAgentWebSettings settings = b.settings != null ? b.settings : new AbsAgentWebSettings() {
                @Override
                protected void bindAgentWebSupport(AgentWeb agentWeb) {
                }
            };
            settings.toSetting(webView);
            settings.bindAgentWebSupport(agentWeb);

            // Only this package's WebViewClient can be passed, and a client shared by two builders
            // keeps the activity and flags of whichever builder ran createAgentWeb last.
            WebViewClient client = b.webViewClient != null ? b.webViewClient : new WebViewClient();
            client.activity = b.activity;
            client.openOtherPageWays = b.openOtherPageWays;
            client.interceptUnknownUrl = b.interceptUnknownUrl;
            webView.setWebViewClient(client);

            WebChromeClient chromeClient = b.webChromeClient != null ? b.webChromeClient : new WebChromeClient();
            chromeClient.indicator = indicator;
            webView.setWebChromeClient(chromeClient);
            return new PreAgentWeb(agentWeb);
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does no work here, unlike AgentWeb's ready(), which finishes the setup; createAgentWeb
         * has already done it.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            agentWeb.getWebCreator().getWebView().loadUrl(url);
            return agentWeb;
        }
    }
}
