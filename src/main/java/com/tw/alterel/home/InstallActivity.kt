/*
 * Lists installed apps and uninstalls the selected ones one at a time. LoadInstallTask fills
 * mAppInfoBeans, and a tap toggles an item and updates the "selected/total" counter. The clear
 * button calls unInstallNext, which opens the system uninstall screen for the first selected app
 * and records it in packageNames. When UninstallReceiver sees the matching package-removed
 * broadcast, it drops that row, lowers the count and calls unInstallNext again, so the uninstalls
 * chain through the selection.
 */
package com.tw.alterel.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.AppInfoBean
import com.tw.alterel.home.adapter.LoadInstallAdapter

class InstallActivity : BaseActivity() {

    var installAdapter: LoadInstallAdapter? = null
    private var loadInstallTask: LoadInstallTask? = null


    /**
     * Maps a list position to a "package:<name>" string for the uninstall being awaited, and holds
     * at most one entry because it is cleared before each put.
     */
    var packageNames = HashMap<Int, String>()

    /**
     * Set in showView before the receiver is registered, so onDestroy unregisters only a receiver
     * that was registered.
     */
    var isOpen = false

    private var mUninstallReceiver = UninstallReceiver()
    var mAppInfoBeans: MutableList<AppInfoBean>? = null

    /**
     * currentSize counts the selected items and totalSize is the size of the loaded list, and
     * setCount shows both.
     */
    var currentSize = 0
    var totalSize = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.install_activity)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.clear_soft)
        showView()
    }

    private fun showView() {
        isOpen = true
        initRecycleView()

        initListener()
    }

    private fun initRecycleView() {
        // The list is created before the load starts so the async callback has something to add
        // into, and the adapter wraps this same list, so notifyDataSetChanged shows the added
        // items.
        mAppInfoBeans = mutableListOf()
        val context = applicationContext
        initData(context)

        if (mAppInfoBeans != null) {
            installAdapter = LoadInstallAdapter(mAppInfoBeans!!)
            findViewById<RecyclerView>(R.id.recyclerview).layoutManager =LinearLayoutManager(this)

            findViewById<RecyclerView>(R.id.recyclerview).adapter = installAdapter

            // 注册广播
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED")
            // PACKAGE_REMOVED broadcasts carry a package: URI, so without this data scheme the
            // filter would not match them.
            intentFilter.addDataScheme("package")
            registerReceiver(mUninstallReceiver, intentFilter)

            // Shown while loading, then hidden in onAsyncTaskFinished.
            findViewById<View>(R.id.alert_tips_layout).visibility=View.VISIBLE

            if (installAdapter != null) {
                installAdapter?.setOnItemClickListener(object : LoadInstallAdapter.OnItemClickListener {
                    override fun onItemClick(v: View, pos: Int) {
                        if (mAppInfoBeans != null) {
                            val bean = mAppInfoBeans?.get(pos)
                            bean?.isSelect = mAppInfoBeans?.get(pos)!!.isSelect.not()

                            // The count follows the new state: deselecting lowers it and selecting
                            // raises it.
                            if (mAppInfoBeans?.get(pos)!!.isSelect.not()) {
                                currentSize--
                            } else {
                                currentSize++
                            }
                            setCount()
                            if (installAdapter != null) {
                                installAdapter?.notifyDataSetChanged()
                            }
                            // The clear button stays enabled only while at least one item is still
                            // selected after this toggle.
                            var isClick = false
                            if (mAppInfoBeans != null) {
                                for (info in mAppInfoBeans!!) {
                                    if (info.isSelect) {
                                        isClick = true
                                    }
                                }
                            }
                            if (isClick) {
                                findViewById<Button>(R.id.clear_button).isEnabled = true
                                findViewById<Button>(R.id.clear_button).setBackgroundResource(R.drawable.btn_background)
                            } else {
                                findViewById<Button>(R.id.clear_button).isEnabled = false
                                findViewById<Button>(R.id.clear_button).setBackgroundResource(R.drawable.btn_disabled_background)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@InstallActivity, MainActivity::class.java))
            }
        })

        findViewById<Button>(R.id.clear_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                unInstallNext()
            }
        })
    }

    fun unInstallNext() {
        if (mAppInfoBeans != null) {
            // Only the first selected item in list order is handled, and break leaves one
            // uninstall screen open at a time. If nothing is selected, nothing happens.
            for (i in mAppInfoBeans!!.indices) {
                val bean = mAppInfoBeans!![i]
                if (bean.isSelect) {
                    // The "package:" prefix matches intent.dataString in the receiver, so the two
                    // are compared as plain strings.
                    val packageName = "package:" + bean.packageName
                    // Only the uninstall started now is awaited; one the user cancelled is dropped.
                    packageNames.clear()
                    packageNames.put(i, packageName)
                    startActivity(Intent(Intent.ACTION_DELETE, Uri.parse(packageName)))
                    break
                }
            }
        }
    }

    private fun initData(context: Context) {
        // A running earlier load is cancelled before a new task replaces it.
        if (loadInstallTask != null && loadInstallTask?.status == AsyncTask.Status.RUNNING) {
            loadInstallTask?.cancel(true)
        }
        // 创建异步加载数据的类对象
        loadInstallTask = LoadInstallTask(this)
        if (loadInstallTask != null) {
            loadInstallTask?.setLoadInstallListener(object :
                LoadInstallTask.LoadInstallListener {
                override fun onAsyncTaskFinished(data: List<AppInfoBean>) {
                    if (mAppInfoBeans != null) {
                        // 在获取数据的列表中添加 加载好的数据
                        mAppInfoBeans?.addAll(data)
                    }
                    // 通知适配器数据改变
                    if (installAdapter != null) {
                        installAdapter?.notifyDataSetChanged()
                    }
                    // 隐藏 加载动画
                    findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE

                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    // currentSize is recounted from the isSelect flags of the whole list rather
                    // than reset, so flags already set on loaded beans are counted.
                    totalSize = data.size
                    currentSize = 0
                    mAppInfoBeans?.let {
                        for (bean in it) {
                            if (bean.isSelect) {
                                currentSize++
                            }
                        }
                    }
                    setCount()
                }
            })
        }
        // 最后执行异步加载数据类对象的方法
        if (loadInstallTask != null) {
            // This runs on the thread pool instead of AsyncTask's default serial executor, so it
            // does not wait behind other AsyncTasks.
            loadInstallTask?.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                *arrayOfNulls<Void>(0)
            )
        }
    }

    fun setCount() {
        // For example, 2 selected out of 15 loaded gives "2/15".
        val resultCount = "$currentSize/$totalSize"
        findViewById<TextView>(R.id.layout_file_count).text = resultCount
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isOpen) {
            unregisterReceiver(mUninstallReceiver)
        }
        if (loadInstallTask != null && loadInstallTask?.status == AsyncTask.Status.RUNNING) {
            // A cancelled AsyncTask skips onPostExecute, so the callback will not touch the views
            // of a destroyed activity.
            loadInstallTask?.cancel(true)
        }
    }

    inner class UninstallReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // 获得广播中的 相应卸载应用包名
            val packageSrc = intent.dataString

            // 判断Map集合中是否有该卸载应用的包名，若有，根据找到Map集合该应用对应点位置
            if (packageNames.containsValue(packageSrc)) {
                // 遍历该应用的存放位置
                for (position in packageNames.keys.toList()) {
                    // 找到Map集合中相应包名
                    val recordedPackage = packageNames[position]
                    if (recordedPackage == packageSrc) {
                        if (installAdapter != null) {
                            // The stored position is the item's index when its uninstall started.
                            // Because unInstallNext searches the list again after each removal,
                            // later rows that shift up still get correct indices.
                            installAdapter?.notifyItemRemoved(position)
                        }
                        if (mAppInfoBeans != null) {
                            mAppInfoBeans?.remove(mAppInfoBeans?.get(position)!!)
                        }
                        // 卸载成功，已选数量-1
                        currentSize--
                        setCount()
                        // 继续卸载下一个应用
                        unInstallNext()
                    }
                }
            }
        }
    }
}
