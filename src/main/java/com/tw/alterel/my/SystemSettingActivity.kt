/*
 * Settings menu screen: its title-bar icon finishes the activity, and its two rows open
 * FloatActivity and WhiteListActivity. onCreate sets the layout and title before initListener,
 * because the listeners look up views in that layout.
 */
package com.tw.alterel.my

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity

/**
 * 系统设置
 */

class SystemSettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity)
        findViewById<TextView>(R.id.layout_top_title).text = resources.getString(R.string.setting_system_setting)
        initListener()
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            // finish() returns to whichever screen launched this one.
            finish()
        }
        findViewById<RelativeLayout>(R.id.floatWindow).setOnClickListener {
            startActivity(Intent(this, FloatActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.whitelist).setOnClickListener {
            startActivity(Intent(this, WhiteListActivity::class.java))
        }
    }
}
