/*
 * Shows junk categories, built from size extras of the launching Intent, as rows the user can
 * toggle, and deletes files when the clear button is pressed. initRecycleView turns each nonzero
 * size extra into a CacheBean row and adds that extra's key to rowKeys at the same index. The
 * clear handler later uses that index to map a deselected row back to its "<key>Path" extra.
 * totalSize and selectSize are summed from cacheBeans, and selectSize is summed again on every
 * toggle. After deleting, AnimationActivity is started for a result; a returned isCleanFinish flag
 * switches the screen to its finished state, and from then on leaving the screen passes that flag
 * back to the caller.
 */
package com.tw.alterel.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.AnimationActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.CacheBean
import com.tw.alterel.common.utils.FileUtils
import com.tw.alterel.common.utils.UnitConversionUtil
import com.tw.alterel.home.adapter.CacheAdapter

class CacheDetailActivity : BaseActivity() {
    /**
     * Sum of every row's size, added up once in initRecycleView; zero means no nonzero size extra
     * arrived, and the empty state is shown.
     */
    var totalSize:Long = 0
    /**
     * Sum of the selected rows' sizes, shown in the size label; the toggle handler resets it and
     * sums it again from all rows.
     */
    var selectSize:Long = 0
    /**
     * One entry per nonzero category, in the fixed order unknown, appCache, appLog, appAD,
     * appUninstall; index i here matches rowKeys[i] and the adapter position.
     */
    private var cacheBeans:MutableList<CacheBean>? = null
    /** The extra key of each row's category, in row order; its paths come under the key + "Path". */
    private val rowKeys = mutableListOf<String>()
    /**
     * Set only in onActivityResult, when the animation screen returns the isCleanFinish flag.
     */
    var isCleanFinish = false
    private var cacheAdapter:CacheAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_clear_activity)
        initRecycleView(intent)
        initListener(intent)
        // Each of the three links finishes this screen after starting the other cleaning screen.
        findViewById<TextView>(R.id.tv_to_clean_notice).setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@CacheDetailActivity, ClearNoticeActivity::class.java))
                this@CacheDetailActivity.finish()
            }

        })
        findViewById<TextView>(R.id.tv_to_clean_video).setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@CacheDetailActivity,LoadShortVideoActivity::class.java))
                this@CacheDetailActivity.finish()
            }

        })

        findViewById<TextView>(R.id.tv_to_clean_app).setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@CacheDetailActivity,InstallActivity::class.java))
                this@CacheDetailActivity.finish()
            }

        })


    }

    /**
     * The path extras are read from cacheIntent at click time, so the selection current at that
     * moment decides what is deleted.
     */
    private fun initListener(cacheIntent:Intent) {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // After a finished clean the caller gets RESULT_CANCELED with isCleanFinish=true;
                // otherwise no result is set before finish().
                if (isCleanFinish) {
                    var intent = Intent()
                    intent.putExtra("isCleanFinish", true)
                    setResult(RESULT_CANCELED, intent)
                }
                finish()
            }
        })
        findViewById<Button>(R.id.clear_layout_btn).setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                // Every path in the "filepath" extra is deleted, except those of the categories whose
                // rows are deselected. A missing extra deletes nothing.
                val list = cacheIntent.getStringArrayListExtra("filepath")
                // Example: with rows appCache and appLog and only appLog deselected, every path
                // under "appLogPath" goes into kept and survives, even if it is also listed in
                // "filepath".
                val kept = ArrayList<String>()
                cacheBeans?.forEachIndexed { i, bean ->
                    if (!bean.isSelect) kept.addAll(cacheIntent.getStringArrayListExtra(rowKeys[i] + "Path") ?: ArrayList())
                }
                list?.forEach {
                    // The "in" test scans the kept list once for each path.
                    if (it !in kept) FileUtils.delete(it)
                }
                // onActivityResult checks neither this request code nor the result code, only the
                // isCleanFinish extra.
                startActivityForResult(Intent(this@CacheDetailActivity, AnimationActivity::class.java), 3)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent or a missing flag leaves the screen as it is.
        if (data != null && data.getBooleanExtra("isCleanFinish", false)){
            isCleanFinish = true
            showClearFinishView()
        }
    }

    /**
     * Replaces the list and the clear button with the completion tips, and hides the size label.
     */
    private fun showClearFinishView() {
        findViewById<TextView>(R.id.layout_top_title).text = getString(R.string.junk_details)

        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE

        findViewById<TextView>(R.id.clear_layout_message_size).visibility = View.GONE

        findViewById<TextView>(R.id.clear_layout_message_tips).text = getString(R.string.clear_complete_tips2)

        findViewById<TextView>(R.id.clear_layout_message_unit).text = getString(R.string.clear_complete_tips3)

        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE

        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
    }

    /**
     * Empty state for totalSize == 0: shows the data scroll view and the ll_clean_more links, and
     * hides no_permission, the list and the clear button.
     */
    private fun showNoClearView() {
        findViewById<View>(R.id.no_permission).visibility = View.GONE
        findViewById<ScrollView>(R.id.sv_data).visibility = View.VISIBLE

        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE

        findViewById<TextView>(R.id.clear_layout_message_size).visibility = View.GONE

        findViewById<TextView>(R.id.clear_layout_message_tips).text = "已达到最佳状态"

        findViewById<TextView>(R.id.clear_layout_message_unit).text = "快去体验其他功能"
        findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE


        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE

        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE
    }

    /**
     * Missing size extras default to 0 and are skipped like explicit zeros. Example: unknown=0,
     * appCache=2048, appLog=512 gives two rows, rowKeys ["appCache", "appLog"] and totalSize 2560.
     */
    private fun initRecycleView(cacheIntent: Intent) {
        findViewById<TextView>(R.id.layout_top_title).text = getString(R.string.junk_details)

        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE

        findViewById<Button>(R.id.clear_layout_btn).visibility = View.VISIBLE

        val unknown = cacheIntent.getLongExtra("unknown", 0)
        val appCache =  cacheIntent.getLongExtra("appCache", 0)
        val appLog = cacheIntent.getLongExtra("appLog", 0)
        val appAD = cacheIntent.getLongExtra("appAD", 0)
        val appUninstall = cacheIntent.getLongExtra("appUninstall", 0)

        cacheBeans = mutableListOf()

        if (unknown != 0.toLong()) {
            cacheBeans?.add(CacheBean("未知文件", unknown))
            rowKeys.add("unknown")
        }
        if (appCache != 0.toLong()) {
            cacheBeans?.add(CacheBean("应用缓存", appCache))
            rowKeys.add("appCache")
        }
        if (appLog != 0.toLong()) {
            cacheBeans?.add(CacheBean("应用日志", appLog))
            rowKeys.add("appLog")
        }
        if (appAD != 0.toLong()) {
            cacheBeans?.add(CacheBean("应用广告", appAD))
            rowKeys.add("appAD")
        }

        if (appUninstall != 0.toLong()) {
            cacheBeans?.add(CacheBean("卸载残留", appUninstall))
            rowKeys.add("appUninstall")
        }


        cacheAdapter = cacheBeans?.let { CacheAdapter(it) }
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).setAdapter(cacheAdapter)
        // selectSize counts only rows whose isSelect is already true when they are built;
        // totalSize counts every row.
        cacheBeans?.forEach {
            if (it.isSelect)selectSize+=it.size
            totalSize+=it.size
        }

        refreshClearView()

        // Runs after refreshClearView, so with no data the empty-state texts replace the size
        // display.
        if (totalSize == (0).toLong()) {
            showNoClearView()
        }
        cacheAdapter?.setOnItemClickListener(object :CacheAdapter.OnItemClickListener{
            // position indexes cacheBeans directly, since the adapter was built from that list.
            override fun onItemClick(v: View, position: Int) {
                cacheBeans?.let {
                    val cacheBean = it.get(position)
                    cacheBean.isSelect = !cacheBean.isSelect
                    cacheAdapter?.notifyItemChanged(position)


                    // Summing again over every row keeps selectSize exact. Example: sizes 2048 and
                    // 512, both selected, then the 512 row toggled off, gives 2048.
                    selectSize = 0
                    it.forEach {
                        if (it.isSelect)selectSize+=it.size
                    }

                    // Only the background changes with selectSize; the click listener stays
                    // attached, so pressing the button still runs the deletion.
                    if (selectSize == (0).toLong()) {
                        findViewById<Button>(R.id.clear_layout_btn).setBackgroundResource(R.drawable.btn_disabled_background)
                    } else {
                        findViewById<Button>(R.id.clear_layout_btn).setBackgroundResource(R.drawable.btn_background)
                    }
                    findViewById<TextView>(R.id.clear_layout_message_size).setText(UnitConversionUtil.autoConversion(selectSize))
                }
            }

        })
    }

    /**
     * The label ends up showing selectSize, because the second setText replaces the first.
     */
    private fun refreshClearView() {
        findViewById<TextView>(R.id.clear_layout_message_size).setText(UnitConversionUtil.autoConversion(totalSize))
        findViewById<TextView>(R.id.clear_layout_message_size).setText(UnitConversionUtil.autoConversion(selectSize))
    }
    /**
     * On back key down after a finished clean, the flag result is set first; super.onKeyDown then
     * handles the key, and its return value is passed on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (isCleanFinish) {
                    var intent = Intent()
                    intent.putExtra("isCleanFinish", true)
                    setResult(RESULT_CANCELED, intent)
                }
        }
        return super.onKeyDown(keyCode, event)
    }
}
