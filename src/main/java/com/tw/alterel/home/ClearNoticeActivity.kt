/*
 * Lists the apps that currently have notifications and asks ZYNotificationListenerService to clear
 * them. onCreate registers a receiver for the ZYNotificationListenerService action and then starts
 * the service with getNotify. The receiver turns the package names in the broadcast into
 * noticeBeans rows and sets the header count, or shows the finished state when there are none. The
 * clean button starts the service with clearNotify and opens AnimationActivity for a result; its
 * isCleanFinish extra switches the screen to the finished view.
 */
package com.tw.alterel.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.NoticeBean
import com.tw.alterel.home.adapter.NoticeAdapter

/**
 * Notification clean: asks ZYNotificationListenerService for the packages of the notifications
 * shown, lists each package once, and has the service cancel them all.
 */
class ClearNoticeActivity : BaseActivity() {
    /**
     * The adapter shares this instance; the receiver rebuilds it in place and then notifies.
     */
    private val noticeBeans: MutableList<NoticeBean> = ArrayList()
    private var noticeAdapter: NoticeAdapter? = null

    /**
     * Each broadcast replaces the whole list, so repeated replies never stack rows.
     */
    private val noticeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("UNCHECKED_CAST")
            val nameList = intent.getSerializableExtra("nameList") as ArrayList<String>?
            noticeBeans.clear()
            // distinct gives one row per package, even when an app has several notifications.
            nameList?.distinct()?.forEach {
                try {
                    val info = packageManager.getApplicationInfo(it, 0)
                    noticeBeans.add(NoticeBean(packageManager.getApplicationLabel(info).toString(), packageManager.getApplicationIcon(info)))
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            noticeAdapter?.notifyDataSetChanged()
            // The header counts notifications, not apps. For example, ["a", "a", "b"] gives 2 rows
            // and shows 3.
            if (nameList.isNullOrEmpty()) {
                showFinishView("已达到最佳状态", "快去体验其他功能")
            } else {
                findViewById<TextView>(R.id.clear_layout_message_size).text = nameList.size.toString()
                findViewById<TextView>(R.id.clear_layout_message_tips).text = "条通知"
                findViewById<Button>(R.id.clear_layout_btn).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_clear_activity)
        initView()

        // The action string matches the one the service's broadcast is filtered on.
        val filter = IntentFilter("ZYNotificationListenerService")
        // From Android 13 a runtime receiver must declare whether it is exported. Not exported
        // means only this app and the system can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(noticeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(noticeReceiver, filter)
        }
        // Started only after registration, so a reply sent right away is not missed.
        startService(Intent(this, ZYNotificationListenerService::class.java).setAction("getNotify"))
    }

    private fun initView() {
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.clear_notic)
        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }

        noticeAdapter = NoticeAdapter(noticeBeans)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).adapter = noticeAdapter

        findViewById<Button>(R.id.clear_layout_btn).setOnClickListener {
            // The clear request goes out before the animation, so the service works while the
            // animation plays.
            startService(Intent(this, ZYNotificationListenerService::class.java).setAction("clearNotify"))
            startActivityForResult(Intent(this, AnimationActivity::class.java), 3)
        }

        findViewById<ImageView>(R.id.iv_item1).setImageResource(R.drawable.icon_home_item_rocket)
        findViewById<ImageView>(R.id.iv_item2).setImageResource(R.drawable.icon_home_item_video)
        findViewById<ImageView>(R.id.iv_item3).setImageResource(R.drawable.icon_home_item_software)
        findViewById<TextView>(R.id.tv_clean_name1).text = "手机加速"
        findViewById<TextView>(R.id.tv_clean_name2).text = "短视频清理"
        findViewById<TextView>(R.id.tv_clean_name3).text = "软件管理"
        findViewById<TextView>(R.id.tv_explain1).text = "清理手机内存"
        findViewById<TextView>(R.id.tv_explain2).text = "清理短视频垃圾缓存"
        findViewById<TextView>(R.id.tv_explain3).text = "清理手机软件"
        findViewById<TextView>(R.id.tv_to_clean_notice).setOnClickListener {
            // The shortcuts mirror those on ClearActivity, with speed-up in the first slot in
            // place of notification clean.
            startActivity(Intent(this, ClearActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_to_clean_video).setOnClickListener {
            startActivity(Intent(this, LoadShortVideoActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_to_clean_app).setOnClickListener {
            startActivity(Intent(this, InstallActivity::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && data.getBooleanExtra("isCleanFinish", false)) {
            showFinishView(getString(R.string.clear_complete_tips2), getString(R.string.clear_complete_tips3))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; if this call were left out, the receiver would
        // leak past the activity.
        unregisterReceiver(noticeReceiver)
    }
}
