/*
 * A WebView that configures its own settings when it is constructed. It enables JavaScript and
 * automatic window opening, zoom, a wide viewport with overview mode, DOM storage, database and
 * app cache. It also accepts cookies, including third-party cookies on Lollipop and later.
 */
package com.tw.alterel.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView

open class MyWebView @SuppressLint("SetJavaScriptEnabled") constructor(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    val TAG = "MyWebView"

    init {
        val settings = settings
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        settings.setAppCacheEnabled(true)
        settings.setSupportZoom(true)
        // Replaces the NARROW_COLUMNS value set above, so SINGLE_COLUMN is the layout algorithm
        // that takes effect.
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.setDatabaseEnabled(true)
        val cookieManager = CookieManager.getInstance()
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        settings.pluginState = WebSettings.PluginState.ON
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // mixedContentMode only exists from API 21, so older versions keep their default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        cookieManager.setAcceptCookie(true)
        settings.setSupportZoom(true)
        settings.setSavePassword(true)
        settings.setSaveFormData(true)

        // Any exception from the cookie sync or the third-party cookie setup is printed and
        // ignored. Construction still finishes, and the zoom setting below is still applied.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val syncManager = CookieSyncManager.getInstance()
                syncManager.sync()
                val cookieMgr = CookieManager.getInstance()
                cookieMgr.setAcceptThirdPartyCookies(this, true)
                cookieMgr.acceptThirdPartyCookies(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        settings.setSupportZoom(true)
    }
}
