package com.tw.alterel.common.utils

import android.content.Context

object StatusBarCompat {
    /**
     * The system status bar height in pixels, or 0 when it cannot be read.
     */
    fun getStatusBarHeight(context: Context?): Int {
        val resources = context?.resources ?: return 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
