/*
 * Adds two overlay views straight onto the WindowManager: a small floating ball and a larger
 * window centered on screen. Each is tracked in a field, so a second create does nothing while one
 * is showing, and remove does nothing when there is none. The small ball's layout params outlive
 * its view, so it comes back where it was. It also reports what share of device memory is in use.
 * Adding either view needs the overlay permission to be granted already.
 */
package com.tw.alterel.common.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager

import com.tw.alterel.my.view.FloatWindowBigView
import com.tw.alterel.my.view.FloatWindowSmallView

/**
 * 悬浮窗：小悬浮球和点开后的大窗口，同一时间最多各一个
 */
object FloatWindowManager {
    private var smallWindow: FloatWindowSmallView? = null
    private var bigWindow: FloatWindowBigView? = null
    // 小球的位置在移除后保留，再显示时回到原处
    private var smallWindowParams: WindowManager.LayoutParams? = null

    private fun getWindowManager(context: Context): WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Both windows share these params, and only the size differs between them.
     */
    private fun windowParams(width: Int, height: Int): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        // From Android O, apps may only add overlays of type TYPE_APPLICATION_OVERLAY, so
        // TYPE_PHONE is kept for older versions.
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        params.format = PixelFormat.RGBA_8888
        // NOT_TOUCH_MODAL passes touches outside the view to the windows behind it, and
        // NOT_FOCUSABLE leaves key input and the keyboard with the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // With START and TOP gravity, x and y measure from the screen's top-left corner.
        params.gravity = Gravity.START or Gravity.TOP
        params.width = width
        params.height = height
        return params
    }

    fun createSmallWindow(context: Context) {
        if (smallWindow != null) return
        val small = FloatWindowSmallView(context)
        // The first time, the ball sits at the right edge, halfway down the screen: a 120 px wide
        // ball on a 1080 px screen gets x = 960.
        val params = smallWindowParams ?: windowParams(
            FloatWindowSmallView.viewWidth, FloatWindowSmallView.viewHeight
        ).also {
            val metrics = context.resources.displayMetrics
            it.x = metrics.widthPixels - it.width
            it.y = metrics.heightPixels / 2
            smallWindowParams = it
        }
        // The view holds the same params object that smallWindowParams keeps, so any position it
        // writes there is reused by a later create.
        small.setParams(params)
        getWindowManager(context).addView(small, params)
        smallWindow = small
    }

    fun removeSmallWindow(context: Context) {
        // Clearing the field after removal is what lets createSmallWindow add a ball again.
        smallWindow?.let { getWindowManager(context).removeView(it) }
        smallWindow = null
    }

    fun createBigWindow(context: Context) {
        if (bigWindow != null) return
        val big = FloatWindowBigView(context)
        val params = windowParams(FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight)
        val metrics = context.resources.displayMetrics
        // Centered on screen: an 800 px wide window on a 1080 px screen gets x = 140.
        params.x = (metrics.widthPixels - params.width) / 2
        params.y = (metrics.heightPixels - params.height) / 2
        getWindowManager(context).addView(big, params)
        bigWindow = big
    }

    fun removeBigWindow(context: Context) {
        bigWindow?.let { getWindowManager(context).removeView(it) }
        bigWindow = null
    }

    /**
     * 小球或大窗口有一个在屏幕上
     */
    fun isWindowShowing(): Boolean {
        return smallWindow != null || bigWindow != null
    }

    /**
     * 已用内存百分比 0..100
     */
    fun getUsedPercentValue(context: Context): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // This guard prevents a division by zero when the total cannot be read.
        if (memoryInfo.totalMem <= 0) return 0
        // Multiplying before dividing keeps precision in Long arithmetic: 8 GB total with 3 GB
        // available gives 500 / 8 = 62, rounded down.
        return ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem).toInt()
    }
}
