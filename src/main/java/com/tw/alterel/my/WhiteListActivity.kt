/*
 * Shows the device's launchable apps in one RecyclerView split into two titled sections: apps
 * stored in the whitelist table, then all the others. Installed apps are gathered on an IO
 * coroutine, then matched on the main thread against the rows WhiteListDao returns, by both label
 * and package name. The results go into mListItems as a title object, the enabled beans, a second
 * title and the remaining beans. The adapter is built on that same list. Tapping an app row flips
 * its isSelect flag, writes or deletes its row, moves the bean between mWhiteLists and
 * mAppInfoBeans, and rebuilds mListItems.
 */
package com.tw.alterel.my

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.common.bean.WhiteListBean
import com.tw.alterel.common.bean.WhiteListItemTitle
import com.tw.alterel.home.LoadInstallTask
import com.tw.alterel.my.adapter.WhiteListAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class WhiteListActivity : BaseActivity() {

    /**
     * Stays null until initData creates it, so every ?. call made before then does nothing.
     */
    var whiteListAdapter: WhiteListAdapter? = null

    /**
     * Beans matched to stored rows or toggled on; mAppInfoBeans holds the rest, and mListItems is
     * the flat sequence the adapter renders from both.
     */
    var mWhiteLists: ArrayList<AppInfoBean> = ArrayList()
    var mAppInfoBeans: ArrayList<AppInfoBean> = ArrayList()
    var mListItems: ArrayList<Any> = ArrayList()
    private val mApplicationInfo: ArrayList<ApplicationInfo> = ArrayList()

    /**
     * Built during field initialisation with the activity as its context, so one DAO serves both
     * loading and clicks.
     */
    var whiteListDao: WhiteListDao = WhiteListDao(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.white_list_activity)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.title_white_list)

        initView()
        initListener()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.white_list_recyclerview).layoutManager = LinearLayoutManager(this)

        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider1_background)
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        // initData must run before the adapter assignment below, because it is what sets
        // whiteListAdapter.
        initData()

        findViewById<RecyclerView>(R.id.white_list_recyclerview).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.white_list_recyclerview).adapter = whiteListAdapter
    }

    private fun initData() {
        // When this listener is invoked it performs the same matching and list building as the
        // main-thread block in queryFilterAppInfo.
        LoadInstallTask(this).setLoadInstallListener(object : LoadInstallTask.LoadInstallListener {
            override fun onAsyncTaskFinished(data: List<AppInfoBean>) {
                val appInfoBeans = data.toMutableList()

                findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.white_list_recyclerview).visibility = View.VISIBLE

                val whiteLists = whiteListDao.queryAllWhiteList()

                val iterator: MutableIterator<AppInfoBean> = appInfoBeans.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    for (whiteListBean in whiteLists) {
                        // Both fields must be equal, so a stored row with the right package but a
                        // different label leaves the app in the second section.
                        if (next.name == whiteListBean.name && next.packageName == whiteListBean.packageInfo) {
                            next.isSelect = true
                            mWhiteLists.add(next)
                            iterator.remove()
                            break
                        }
                    }
                }

                mAppInfoBeans.clear()
                mAppInfoBeans.addAll(appInfoBeans)


                mListItems.add(WhiteListItemTitle("已开启"))
                mListItems.addAll(mWhiteLists)

                mListItems.add(WhiteListItemTitle("未开启"))
                mListItems.addAll(mAppInfoBeans)

                whiteListAdapter?.notifyDataSetChanged()
            }
        })

        // The adapter is given mListItems, and every later rebuild edits that list in place rather
        // than replacing it.
        whiteListAdapter = WhiteListAdapter(mListItems)
        whiteListAdapter?.setWhiteListItemOnclickListener(whiteListItemOnclickListener)

        // The package queries and icon loads run off the main thread; the lists are shown on it.
        MainScope().launch(Dispatchers.IO) { queryFilterAppInfo() }
    }

    /**
     * Runs on an IO thread. It keeps only installed apps whose package has a MAIN/LAUNCHER
     * activity and loads their labels and icons, then switches to the main scope to touch views.
     */
    private fun queryFilterAppInfo() {
        val installedApplications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES)
        val resultList = ArrayList<ApplicationInfo>()
        val appInfoBeans = ArrayList<AppInfoBean>() //用来存储获取的应用信息数据
        //获取所有符合条件的app
        val mainIntent = Intent("android.intent.action.MAIN", null)
        mainIntent.addCategory("android.intent.category.LAUNCHER")
        val launcherActivities = packageManager.queryIntentActivities(mainIntent, 0)
        // A set is used, so an app with several launcher activities still yields one bean, and
        // each membership test is a hash lookup.
        val launcherPackages = HashSet<String>()
        for (resolveInfo in launcherActivities) {
            launcherPackages.add(resolveInfo.activityInfo.packageName)
        }
        for (appInfo in installedApplications) {
            if (launcherPackages.contains(appInfo.packageName)) {
                // 只访问有启动页面的app
                resultList.add(appInfo)
                val appInfoBean = AppInfoBean()
                appInfoBean.setPackageName(appInfo.packageName)
                appInfoBean.setName(appInfo.loadLabel(packageManager).toString())
                appInfoBean.setIcon(appInfo.loadIcon(packageManager))
                appInfoBeans.add(appInfoBean)
            }
        }
        mApplicationInfo.addAll(resultList)
        mAppInfoBeans.addAll(appInfoBeans)

        MainScope().launch {

            findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
            findViewById<RecyclerView>(R.id.white_list_recyclerview).visibility = View.VISIBLE

            //前往数据库查询已经被选中为白名单的应用
            val whiteLists = whiteListDao.queryAllWhiteList()
            val iterator = appInfoBeans.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                for (whiteListBean in whiteLists) {
                    if (next.name == whiteListBean.name && next.packageName == whiteListBean.packageInfo) {
                        next.isSelect = true
                        mWhiteLists.add(next)
                        // Removing the matched bean here keeps each app in exactly one section,
                        // enabled or not; a row stored twice matches it once.
                        iterator.remove()
                        break
                    }
                }
            }

            mAppInfoBeans.clear()
            mAppInfoBeans.addAll(appInfoBeans)

            // Item order is title, enabled apps, title, other apps. The click handler relies on
            // this, indexing mListItems directly with the adapter position.
            mListItems.add(WhiteListItemTitle("已开启"))
            mListItems.addAll(mWhiteLists)

            mListItems.add(WhiteListItemTitle("未开启"))
            mListItems.addAll(mAppInfoBeans)

            whiteListAdapter?.notifyDataSetChanged()
        }
    }

    private val whiteListItemOnclickListener = object : WhiteListAdapter.WhiteListItemOnclickListener {
        override fun onItemClick(position: Int) {
            // Title rows are not AppInfoBean, so tapping one skips the toggle but still rebuilds
            // the list.
            if (mListItems[position] is AppInfoBean) {
                val appInfoBean = mListItems[position] as AppInfoBean
                // For example, a bean in the second section with isSelect false becomes true, gets
                // a row inserted and is appended to the end of mWhiteLists.
                appInfoBean.isSelect = !appInfoBean.isSelect
                if (appInfoBean.isSelect) {
                    //本地存储数据
                    whiteListDao.add(appInfoBean)
                    mWhiteLists.add(appInfoBean)
                    //列表刷新显示
                    mAppInfoBeans.remove(appInfoBean)
                } else {
                    //本地存储数据
                    whiteListDao.remove(appInfoBean)
                    mWhiteLists.remove(appInfoBean)
                    // The bean goes to the end of the second section, not back to its earlier
                    // place.
                    mAppInfoBeans.add(appInfoBean)
                }
            }

            // Rebuilding from scratch keeps adapter positions aligned with the two backing lists
            // after every move.
            mListItems.clear()
            mListItems.add(WhiteListItemTitle("已开启"))
            mListItems.addAll(mWhiteLists)

            mListItems.add(WhiteListItemTitle("未开启"))
            mListItems.addAll(mAppInfoBeans)
            whiteListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The top-bar icon acts as back and closes the screen.
     */
    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }


}
