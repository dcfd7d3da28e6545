/*
 * Shows the privacy policy page in a WebView with JavaScript, zoom, DOM storage and cookies
 * enabled, and makes back navigation walk the page history before leaving the screen.
 */
package com.tw.alterel.my

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.view.TitleView

class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy_layout)
        findViewById<TitleView>(R.id.vTvTitleView).setLeftToBack(this)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.loadUrl("http://app-docs.example/privacy.html")
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to an external browser.
        webView.webViewClient = WebViewClient()

        val webSetting = webView.settings


        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        // Wide viewport together with overview mode lays the page out at its own width and then
        // scales it down to fit the screen.
        webSetting.useWideViewPort = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSetting.domStorageEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheEnabled(true)
        webSetting.setDatabaseEnabled(true)
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are a per-WebView setting, so they are enabled for this view in
        // addition to the global accept flag.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        cookieManager.acceptThirdPartyCookies(webView)


        webView.settings.setSupportZoom(true)

    }

    override fun onBackPressed() {
        // Back first steps through pages opened inside the WebView; only when there is no history
        // does the activity close.
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }
}
