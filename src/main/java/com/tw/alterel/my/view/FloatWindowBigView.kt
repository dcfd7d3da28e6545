/*
 * Expands the floating ball into a panel that shows the used memory percent. A tap on it removes
 * the panel and brings back the small ball through FloatWindowManager.
 */
package com.tw.alterel.my.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.qingmang.alterel.R
import com.tw.alterel.common.utils.FloatWindowManager

/**
 * 点开悬浮球后的大窗口：显示已用内存百分比，点一下回到小球
 */
class FloatWindowBigView(context: Context) : LinearLayout(context) {
    /**
     * These are static, so each new big view overwrites the size that other code reads.
     */
    companion object {
        @JvmField
        var viewWidth: Int = 0
        @JvmField
        var viewHeight: Int = 0
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_ball_big, this)
        val big = findViewById<LinearLayout>(R.id.bigFloat)
        // Read from the inflated layout params, so a match or wrap size in the layout gives the
        // negative constants, not pixels.
        viewWidth = big.layoutParams.width
        viewHeight = big.layoutParams.height
        findViewById<TextView>(R.id.big_percent).text =
            "内存已用 ${FloatWindowManager.getUsedPercentValue(context)}%"
        setOnClickListener {
            // The big window is removed before the small one is created, so only one of them is
            // ever shown.
            FloatWindowManager.removeBigWindow(context)
            FloatWindowManager.createSmallWindow(context)
        }
    }
}
