/*
 * Title bar view that inflates layout_top_bar into itself and can make its back icon close a given
 * activity.
 */
package com.tw.alterel.common.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton

import com.qingmang.alterel.R

/**
 * 标题栏：layout_top_bar 的返回按钮和标题
 */
class TitleView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // Inflating with this as the root makes the bar's views direct children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_top_bar, this)
    }

    /**
     * 返回按钮关闭 activity
     */
    fun setLeftToBack(activity: Activity) {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener { activity.finish() }
    }
}
