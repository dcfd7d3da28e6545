/*
 * Shows the apps chosen for a speed-up, lets the user toggle them, and stops the background
 * processes of the ones left selected. onCreate builds the views, wires the buttons and starts
 * LoadInstallTask. When that task finishes, its results are filtered into appInfoBeans, the one
 * list shared by the adapter, the row click handler, refreshCount and the clean button. After the
 * kill loop, AnimationActivity is started for a result, and onActivityResult switches the screen
 * to its finished state through showFinishView. That function is a BaseActivity extension that
 * ClearNoticeActivity also uses.
 */
package com.tw.alterel.home

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.home.adapter.LoadInstallAdapter
import com.tw.alterel.my.WhiteListDao

/**
 * Phone speed-up: lists the launchable user apps used in the last day that are not on the
 * whitelist, all selected, and stops the background processes of the selected ones.
 */
class ClearActivity : BaseActivity() {
    /**
     * The adapter holds this same list instance, so every add or toggle here must be followed by a
     * notify call on installAdapter.
     */
    private val appInfoBeans: MutableList<AppInfoBean> = ArrayList()
    /**
     * Set in initView before initData runs, so the task callback always finds it.
     */
    private var installAdapter: LoadInstallAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_clear_activity)
        initView()
        initListener()
        // initData comes last because its callback uses installAdapter, which initView creates.
        initData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.clear_phone_accelerate)
        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.iv_item1).setImageResource(R.drawable.icon_home_item_wx)
        findViewById<ImageView>(R.id.iv_item2).setImageResource(R.drawable.icon_home_item_video)
        findViewById<ImageView>(R.id.iv_item3).setImageResource(R.drawable.icon_home_item_software)
        findViewById<TextView>(R.id.tv_clean_name1).text = "微信清理"
        findViewById<TextView>(R.id.tv_clean_name2).text = "短视频清理"
        findViewById<TextView>(R.id.tv_clean_name3).text = "软件管理"
        findViewById<TextView>(R.id.tv_explain1).text = "清理微信缓存"
        findViewById<TextView>(R.id.tv_explain2).text = "清理短视频垃圾缓存"
        findViewById<TextView>(R.id.tv_explain3).text = "清理手机软件"
        // Each shortcut finishes this screen, so the back button does not return to it.
        findViewById<TextView>(R.id.tv_to_clean_notice).setOnClickListener {
            startActivity(Intent(this, ClearWXActivity::class.java))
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

        installAdapter = LoadInstallAdapter(appInfoBeans)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).adapter = installAdapter
        installAdapter?.setOnItemClickListener(object : LoadInstallAdapter.OnItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                // Toggles the selection in place; refreshCount then recounts the whole list.
                appInfoBeans[pos].isSelect = !appInfoBeans[pos].isSelect
                installAdapter?.notifyItemChanged(pos)
                refreshCount()
            }
        })
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Only the background drawable marks a zero count; the click listener stays active, so
        // with nothing selected the loop kills nothing and the animation still starts.
        findViewById<Button>(R.id.clear_layout_btn).setOnClickListener {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (bean in appInfoBeans) {
                if (bean.isSelect) {
                    // Only the app's background processes are affected, and this requires the
                    // KILL_BACKGROUND_PROCESSES permission.
                    activityManager.killBackgroundProcesses(bean.packageName)
                }
            }
            // The request code 3 is not checked in onActivityResult; only the isCleanFinish extra
            // decides the outcome.
            startActivityForResult(Intent(this, AnimationActivity::class.java), 3)
        }
    }

    /**
     * The installed-app list (launchable, not system, not this app) narrowed to the apps used in
     * the last day and not on the whitelist.
     */
    private fun initData() {
        val loadInstallTask = LoadInstallTask(this)
        loadInstallTask.setLoadInstallListener(object : LoadInstallTask.LoadInstallListener {
            // Runs on the main thread after LoadInstallTask finishes, so appInfoBeans and the
            // views are updated without a handler.
            override fun onAsyncTaskFinished(data: List<AppInfoBean>) {
                val endTime = System.currentTimeMillis()
                // 24 * 60 * 60 * 1000L = 86,400,000 ms, one day back from now. The L keeps the
                // product in Long arithmetic.
                val beginTime = endTime - 24 * 60 * 60 * 1000L
                val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val recentPackages = HashSet<String>()
                // Daily buckets can begin before beginTime, so lastTimeUsed is checked again.
                // Without usage access the query comes back empty or null, the set stays empty,
                // and the screen shows its finished state.
                usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime)?.forEach {
                    if (it.lastTimeUsed >= beginTime) recentPackages.add(it.packageName)
                }
                val whiteListDao = WhiteListDao(this@ClearActivity)
                // The whitelist stores package names in packageInfo, which the loop below compares
                // with bean.packageName.
                val whitePackages = whiteListDao.queryAllWhiteList().map { it.packageInfo }
                // Closed right after the single query; the lists are already in memory.
                whiteListDao.close()

                for (bean in data) {
                    if (recentPackages.contains(bean.packageName) && !whitePackages.contains(bean.packageName)) {
                        // Every kept app starts selected, so the count shown first equals the list
                        // size.
                        bean.isSelect = true
                        appInfoBeans.add(bean)
                    }
                }
                // Empty when nothing was used in the last day or every recent app is whitelisted.
                if (appInfoBeans.isEmpty()) {
                    showNoClearView()
                } else {
                    findViewById<Button>(R.id.clear_layout_btn).visibility = View.VISIBLE
                    installAdapter?.notifyDataSetChanged()
                    refreshCount()
                }
            }
        })
        // The thread pool lets this scan run alongside other AsyncTasks instead of waiting on the
        // serial executor.
        loadInstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun refreshCount() {
        // For example, 5 listed apps with 2 deselected shows 3.
        val count = appInfoBeans.count { it.isSelect }
        findViewById<TextView>(R.id.clear_layout_message_size).text = count.toString()
        findViewById<TextView>(R.id.clear_layout_message_tips).text = "个应用"
        findViewById<Button>(R.id.clear_layout_btn).setBackgroundResource(if (count == 0) R.drawable.btn_disabled_background else R.drawable.btn_background)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result without isCleanFinish set to true leaves the list screen as it is.
        if (data != null && data.getBooleanExtra("isCleanFinish", false)) {
            showFinishView(getString(R.string.clear_complete_tips2), getString(R.string.clear_complete_tips3))
        }
    }

    private fun showNoClearView() {
        // Also the finished state for an empty list, but with fixed tips in place of the
        // completion strings.
        showFinishView("已达到最佳状态", "快去体验其他功能")
    }

}

/**
 * The finished state of a base_clear_activity screen: the tips in the header, the list and the
 * button hidden, the "clean more" block shown.
 */
internal fun BaseActivity.showFinishView(tips: String, unit: String) {
    findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE
    // The OK icon takes the place of the number, and the tips and unit texts carry the message.
    findViewById<TextView>(R.id.clear_layout_message_size).visibility = View.GONE
    findViewById<TextView>(R.id.clear_layout_message_tips).text = tips
    findViewById<TextView>(R.id.clear_layout_message_unit).text = unit
    findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE
    findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
    findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE
}
