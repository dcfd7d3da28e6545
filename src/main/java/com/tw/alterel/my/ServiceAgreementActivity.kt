/*
 * Shows the service agreement page in a WebView whose back press first walks the page history.
 * onCreate starts loading the page, then configures the client, JavaScript, zoom, storage, cache
 * and cookies. onBackPressed lets the activity close only once the WebView has no earlier page.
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

/**
 * 服务协议
 */

class ServiceAgreementActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_agreement_layout)
        findViewById<TitleView>(R.id.vTvTitleView).setLeftToBack(this)

        val webView = findViewById<WebView>(R.id.web_view)
        // The load is requested before the settings below are applied. The plain WebViewClient set
        // next keeps link navigation inside this WebView instead of handing it to a browser.
        webView.loadUrl("https://www.service-terms.example/agreement.html")
        //设置Web视图
        webView.webViewClient = WebViewClient()
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        // 允许通过javascript打开网页
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadWithOverviewMode = true//自适应屏幕
        webSettings.domStorageEnabled = true//开启本地DOM存储
        webSettings.setGeolocationEnabled(true)//允许获取地理位置
        webSettings.setAppCacheEnabled(true)//设置缓存
        webSettings.setDatabaseEnabled(true)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        // 混合内容采用兼容模式，不加载http脚本
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        cookieManager.acceptThirdPartyCookies(webView)

        webSettings.setSupportZoom(true)

    }

    override fun onBackPressed() {
        // Each back press pops one page of WebView history; only when none is left does the
        // default handling close the activity.
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
            return
        }
        super.onBackPressed()
    }
}
