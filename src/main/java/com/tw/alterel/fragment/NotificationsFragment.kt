/*
 * Hosts a WebView that loads an information-feed page, switches to an error panel when there is no
 * network, and lets page video go fullscreen by moving the player view into a black holder on the
 * activity's decor view. The WebChromeClient routes onShowCustomView and onHideCustomView to
 * showCustomView and hideCustomView. Those two share customView, fullscreenContainer and
 * customViewCallback as the fullscreen state, and a non-null customView means fullscreen is
 * active. The host can call hiddenVideoView, webViewCanGoBack and webViewGoBack to handle back
 * presses; these use requireView, so the fragment's view must exist when they are called.
 */
package com.tw.alterel.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseFragment
import com.tw.alterel.common.utils.Candy
import com.tw.alterel.common.utils.StatusBarCompat
import com.tw.alterel.common.view.MyWebView

class NotificationsFragment : BaseFragment() {

    /**
     * Set in onViewCreated; it supplies the decor view and the context for the loading
     * placeholder.
     */
    lateinit var mActivity: Activity
    /**
     * Holds the player view handed over by WebChromeClient while fullscreen, and is null
     * otherwise.
     */
    var customView: View? = null
    var fullscreenContainer: FrameLayout? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as Activity
        // Sizes the spacer view to the system status bar height, so the content starts below the
        // status bar.
        requireView().findViewById<View>(R.id.status_bar).layoutParams.height =
            StatusBarCompat.getStatusBarHeight(context)
        initWebView()
    }

    private fun initWebView() {
        val webSettings: WebSettings = requireView().findViewById<MyWebView>(R.id.vWebView).settings
        webSettings.javaScriptEnabled = true
        requireView().findViewById<MyWebView>(R.id.vWebView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Checks connectivity at every page start. When offline it swaps the WebView for
                // the error panel, which only its click handler hides again.
                if (!Candy.hasNetwork()){
                    requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.VISIBLE
                    requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.GONE
                }
            }
            override fun shouldOverrideUrlLoading(view: WebView?, request: String?): Boolean {
                // Loads each navigated URL in this same WebView and returns true, so the
                // navigation is not passed elsewhere.
                view?.loadUrl(request)
                return true
            }
        }
        requireView().findViewById<MyWebView>(R.id.vWebView)
            .loadUrl("https://h5.yladm.com/Brawn/infoflow.html?access_key=YOUR_ACCESS_KEY&cp=1&fd=1&ad=1")
        // Tapping the error panel retries: while still offline the panel stays shown; otherwise
        // the page reloads and the WebView becomes visible again.
        requireView().findViewById<ConstraintLayout>(R.id.vClError).setOnClickListener {
            if (!Candy.hasNetwork()){
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.VISIBLE
                requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.GONE
            } else {
                requireView().findViewById<MyWebView>(R.id.vWebView).reload()
                requireView().findViewById<ConstraintLayout>(R.id.vClError).visibility = View.GONE
                requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<MyWebView>(R.id.vWebView).webChromeClient = object : WebChromeClient() {
            override fun getVideoLoadingProgressView(): View {
                // This loading placeholder fills its parent.
                val frameLayout = FrameLayout(mActivity)
                frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return frameLayout
            }
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                showCustomView(view!!, callback!!)
            }
            override fun onHideCustomView() {
                hideCustomView()
            }
        }
    }

    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }

        // The decor view is cast to FrameLayout so the holder can be stacked over all window
        // content.
        val decor = mActivity.window.decorView as FrameLayout

        fullscreenContainer = FullscreenHolder(activity as Context)
        fullscreenContainer!!.addView(view, COVER_SCREEN_PARAMS)
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS)

        customView = view
        setStatusBarVisibility(false)
        customViewCallback = callback
    }

    private fun hideCustomView() {
        if (customView == null) {
            return
        }

        // Restores the status bar and removes the holder first, then clears the state, and only
        // then tells the WebView through the stored callback that the custom view is gone.
        setStatusBarVisibility(true)
        val decor = activity?.window?.decorView as FrameLayout
        decor.removeView(fullscreenContainer)

        fullscreenContainer = null
        customView = null
        // customViewCallback is not cleared here; the next showCustomView replaces it.
        customViewCallback?.onCustomViewHidden()

        requireView().findViewById<MyWebView>(R.id.vWebView).visibility = View.VISIBLE
        // Resets the WebView's system UI flags to layout-stable only, dropping the hide-navigation
        // and immersive flags set by setStatusBarVisibility.
        requireView().findViewById<MyWebView>(R.id.vWebView).systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // setFlags uses FLAG_FULLSCREEN as the mask: a value of 0 clears fullscreen and
        // FLAG_FULLSCREEN sets it, and no other window flags change.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        activity?.window?.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Hide-navigation and immersive are applied for both values of visible; when leaving
        // fullscreen, hideCustomView overwrites them right after.
        requireView().findViewById<MyWebView>(R.id.vWebView).systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    fun webViewCanGoBack(): Boolean {
        return requireView().findViewById<MyWebView>(R.id.vWebView).canGoBack()
    }

    fun webViewGoBack() {
        requireView().findViewById<MyWebView>(R.id.vWebView).goBack()
    }

    /**
     * Returns true when fullscreen video was closed, so the caller can consume the back press;
     * false means no video was fullscreen.
     */
    fun hiddenVideoView(): Boolean {
        if (customView != null) {
            hideCustomView()
            return true
        } else {
            return false
        }
    }

    /**
     * 全屏视频容器
     */
    class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {
        /**
         * Consumes every touch so that no events reach the views beneath the fullscreen holder.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            return true
        }

        init {
            // Paints a black background behind the fullscreen player.
            setBackgroundColor(ctx.resources.getColor(android.R.color.black))
        }
    }

    companion object {
        /**
         * Both dimensions are MATCH_PARENT. One instance is shared for the holder and the decor view.
         */
        val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
