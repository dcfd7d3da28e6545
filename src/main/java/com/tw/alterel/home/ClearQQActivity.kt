/*
 * Shows a cleanup screen for five categories of QQ data. It builds one row per category, runs a
 * background LoadQQTask that reports sizes and file paths per category, and lets the user toggle
 * rows and delete the selected paths. initView fills clearBeans and starts the scan through
 * initData before wrapping the list in a ClearAdapter, and initListener then attaches the click
 * handlers. Scan results are merged into the rows by clearType and summed into totalSize and
 * selectSize. The clean button starts deletion on an IO coroutine and opens AnimationActivity, and
 * a returned isCleanFinish flag swaps in the finish view.
 */
package com.tw.alterel.home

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

import com.blankj.utilcode.util.FileUtils
import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.AllClearBean
import com.tw.alterel.common.bean.ClearBean
import com.tw.alterel.common.utils.UnitConversionUtil
import com.tw.alterel.home.adapter.ClearAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Open, with createTask and deletePath as overridable hooks, so a subclass can supply its own scan
 * task or per-path deletion while reusing the screen.
 */
open class ClearQQActivity : BaseActivity() {
    /**
     * Sum of all row sizes from the scan. When it is zero after the scan, the screen switches to
     * the nothing-to-clean view.
     */
    var totalSize: Long = 0
    /**
     * One row per category, filled in initView in a fixed order. The adapter shows this same list,
     * so changing a row's isSelect or size and then notifying the adapter updates the screen.
     */
    var clearBeans: MutableList<ClearBean>? = null
    var clearAdapter: ClearAdapter? = null
    /**
     * Total size of the selected rows. It is recomputed from zero on each item click, but only
     * added to in the scan callback.
     */
    var selectSize: Long = 0
    private var loadQQTask: LoadQQTask? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qq_clear_activity)
        // initView must run before initListener: the adapter is created in initView, and
        // initListener attaches the item click handler only when clearAdapter is non-null.
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener { startActivity(Intent(this@ClearQQActivity, MainActivity::class.java)) }
        findViewById<Button>(R.id.clear_layout_btn).setOnClickListener {
            // Gathers every selected row's paths and sizes into one bean. A selected row with a
            // null filePath adds its size but no paths.
            val allClearBean = AllClearBean()
            if (clearBeans != null) {
                for (clearBean in clearBeans!!) {
                    if (clearBean.isSelect) {
                        if (clearBean.filePath != null) {
                            allClearBean.filePath!!.addAll(clearBean.filePath!!)
                        }
                        allClearBean.size += clearBean.size
                    }
                }
            }

            // Deletion runs on the IO dispatcher in a new MainScope and is not awaited, so the
            // animation screen starts at once. For each path, deleteAllInDir is called only when
            // deletePath returns true.
            MainScope().launch(Dispatchers.IO) {
                for (path in allClearBean.filePath) {
                    val deleteDir = deletePath(path)
                    if (deleteDir) {
                        FileUtils.deleteAllInDir(path)
                    }
                }
            }
            // Request code 3. onActivityResult reads the isCleanFinish extra from any returned
            // data without checking this code.
            startActivityForResult(Intent(this@ClearQQActivity, AnimationActivity::class.java), 3)
        }
        if (clearAdapter != null) {
            clearAdapter!!.setOnItemClickListener(object : ClearAdapter.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    if (clearBeans != null) {
                        val clearBean = clearBeans!![position]
                        // Toggles the tapped row and redraws only that position.
                        clearBean.isSelect = !clearBean.isSelect
                        clearAdapter?.notifyItemChanged(position)
                        // Resets and re-sums over all rows, so the total is right whether the tap
                        // selected or deselected. For example, selected rows of 1024 and 2048 give
                        // 3072, and deselecting both gives 0, which switches the button to the
                        // disabled background.
                        selectSize = 0
                        if (clearBeans != null) {
                            for (bean in clearBeans!!) {
                                if (bean.isSelect) {
                                    selectSize += bean.size
                                }
                            }
                        }
                        findViewById<Button>(R.id.clear_layout_btn).setBackgroundResource((if (selectSize == 0L) R.drawable.btn_disabled_background else R.drawable.btn_background))
                        findViewById<TextView>(R.id.clear_layout_message_size).text = UnitConversionUtil.autoConversion(selectSize)
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // A missing extra defaults to false, so a returned intent without it leaves the screen
            // unchanged.
            val isCleanFinish = data.getBooleanExtra("isCleanFinish", false)
            if (isCleanFinish) {
                showFinishView()
            }
        }
    }

    private fun initView() {
        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.clear_qq)
        findViewById<Button>(R.id.clear_layout_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.clear_layout_btn).text = getString(R.string.clear_one_click_clean_up)
        // The five rows start without scan data until the callback fills them. Their clearType
        // values are the keys that scan results are matched against.
        clearBeans = ArrayList()
        clearBeans!!.add(ClearBean(getString(R.string.clear_file_title),  getString(R.string.qq_file_describe),  R.drawable.icon_clear_file,  ClearBean.CleanType.typeFile))
        clearBeans!!.add(ClearBean(getString(R.string.clear_head_title),  getString(R.string.clear_head_describe),  R.drawable.clear_icon_head,  ClearBean.CleanType.typeHead))
        clearBeans!!.add(ClearBean(getString(R.string.qq_spatial_cache_title), getString(R.string.qq_spatial_cache_desc), R.drawable.icon_clear_qq_space, ClearBean.CleanType.typeQQSpace))
        clearBeans!!.add(ClearBean(getString(R.string.qq_temporary_cache_title), getString(R.string.qq_temporary_cache_desc), R.drawable.icon_clear_cache, ClearBean.CleanType.typeCache))
        clearBeans!!.add(ClearBean(getString(R.string.qq_short_video_cache_title), getString(R.string.qq_short_video_cache_desc), R.drawable.icon_clear_shor_video, ClearBean.CleanType.typeShortVideo))

        findViewById<ImageView>(R.id.iv_item1).setImageResource(R.drawable.icon_home_item_rocket)
        findViewById<ImageView>(R.id.iv_item2).setImageResource(R.drawable.icon_home_item_video)
        findViewById<ImageView>(R.id.iv_item3).setImageResource(R.drawable.icon_home_item_software)
        findViewById<TextView>(R.id.tv_clean_name1).text = "手机加速"
        findViewById<TextView>(R.id.tv_clean_name2).text = "短视频清理"
        findViewById<TextView>(R.id.tv_clean_name3).text = "软件管理"
        findViewById<TextView>(R.id.tv_explain1).text = "清理手机内存"
        findViewById<TextView>(R.id.tv_explain2).text = "清理短视频垃圾缓存"
        findViewById<TextView>(R.id.tv_explain3).text = "清理手机软件"
        // Each of the three shortcut links opens another cleaning screen and finishes this one, so
        // Back does not return here.
        findViewById<TextView>(R.id.tv_to_clean_notice).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ClearActivity::class.java
                )
            )
            finish()
        }
        findViewById<TextView>(R.id.tv_to_clean_video).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    LoadShortVideoActivity::class.java
                )
            )
            finish()
        }
        findViewById<TextView>(R.id.tv_to_clean_app).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    InstallActivity::class.java
                )
            )
            finish()
        }

        // The scan starts before the adapter exists. The callback reaches the adapter only through
        // clearAdapter?.notifyDataSetChanged, so a null adapter is skipped there.
        initData()
        if (clearBeans != null) {
            clearAdapter = ClearAdapter(clearBeans!!)
            findViewById<RecyclerView>(R.id.clear_layout_recyclerview).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.clear_layout_recyclerview).adapter = clearAdapter
        }
    }

    protected open fun initData() {
        // The task is kept in a field so that onDestroy can detach and cancel it.
        loadQQTask = createTask()
        loadQQTask!!.setLoadQQListener(object : LoadQQTask.LoadQQListener {
            // Copies size and filePath from each result onto every row with the same clearType,
            // with a null size becoming 0. Rows that have no matching result keep their previous
            // values.
            override fun onAsyncTaskFinished(data: List<ClearBean>) {
                if (data != null) {
                    for (result in data) {
                        if (this@ClearQQActivity.clearBeans != null) {
                            for (row in this@ClearQQActivity.clearBeans!!) {
                                if (result?.clearType === row.clearType) {
                                    row.size = result?.size ?: 0L
                                    row.filePath = result?.filePath
                                }
                            }
                        }
                    }
                }
                // Adds onto the current totalSize and selectSize rather than resetting them, so
                // both sums start from the field values at the time of the callback.
                if (this@ClearQQActivity.clearBeans != null) {
                    for (clearBean in this@ClearQQActivity.clearBeans!!) {
                        if (clearBean.isSelect) {
                            selectSize += clearBean.size
                        }
                        totalSize += clearBean.size
                    }
                }
                // A zero total, such as when every matched result had size 0, replaces the list
                // with the no-clean view. Otherwise the size label is set and all rows are redrawn
                // with their new sizes.
                if (totalSize == 0L) {
                    showNoClearView()
                } else {
                    findViewById<TextView>(R.id.clear_layout_message_size).text = UnitConversionUtil.autoConversion(totalSize)
                    findViewById<TextView>(R.id.clear_layout_message_size).text = UnitConversionUtil.autoConversion(selectSize)
                    clearAdapter?.notifyDataSetChanged()
                }
            }
        })
        // Runs on the shared thread-pool executor rather than the default serial one, so the scan
        // does not wait behind other AsyncTasks.
        loadQQTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A scan still running when the screen goes is detached from its listener and cancelled.
        if (loadQQTask != null && loadQQTask!!.status == AsyncTask.Status.RUNNING) {
            loadQQTask?.removeListener()
            loadQQTask?.cancel(true)
        }
    }

    /**
     * Called once per initData. Overriding it lets a subclass provide a different LoadQQTask.
     */
    protected open fun createTask() = LoadQQTask()

    /**
     * Returns the Boolean from FileUtils.deleteFilesInDir. The clean button uses that result to
     * decide whether to also call deleteAllInDir on the same path.
     */
    protected open fun deletePath(path: String) = FileUtils.deleteFilesInDir(path)

    /**
     * Hides the clean button, the tip and the list, and shows the check icon and the links to
     * other cleaning screens. Unlike showFinishView, it leaves the size label visible.
     */
    private fun showNoClearView() {
        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE
        findViewById<TextView>(R.id.clear_layout_message_tips).text = "已达到最佳状态"
        findViewById<TextView>(R.id.clear_layout_message_unit).text = "快去体验其他功能"
        findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE
        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
        findViewById<TextView>(R.id.clearTipTv).visibility = View.GONE
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE
    }

    /**
     * Shown after a finished clean. Besides the same hiding as showNoClearView, it also hides the
     * size label and switches both messages to the completion strings.
     */
    private fun showFinishView() {
        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE
        findViewById<TextView>(R.id.clear_layout_message_tips).text = getString(R.string.clear_complete_tips2)
        findViewById<TextView>(R.id.clear_layout_message_size).visibility = View.GONE
        findViewById<TextView>(R.id.clear_layout_message_unit).text = getString(R.string.clear_complete_tips3)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE
        findViewById<TextView>(R.id.clearTipTv).visibility = View.GONE
        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE
    }
}
