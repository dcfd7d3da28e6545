/*
 * A dimmed dialog anchored to the bottom of the screen, whose overrides give BaseDialog its
 * layout, gravity and view setup.
 */
package com.tw.alterel.common.view

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.qingmang.alterel.R
import com.tw.alterel.file.view.BaseDialog

/**
 * 悬浮在系统设置页面上的引导：告诉用户在列表中找到本应用并打开开关
 */
class GuideDialog(context: Context) : BaseDialog(context, R.style.dialog_from_center_dim) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_layout
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initView() {
        // The text uses the app_name string, so it matches the label the user looks for in the
        // system list.
        findViewById<TextView>(R.id.tv_guide_content).text =
            "在列表中找到「${mContext.getString(R.string.app_name)}」，打开开关"
        // The acknowledge button closes the dialog.
        findViewById<TextView>(R.id.tv_guide_know).setOnClickListener {
            dismiss()
        }
    }
}
