// Stand-in for AgentWeb (com.just.agentweb, not served): the WebView settings AgentWeb applies
// (JavaScript, DOM storage, pages fitted to the width), after which the subclass is handed the
// AgentWeb.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings {
    void toSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);
}
