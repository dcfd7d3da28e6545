/*
 * Scans four fixed cache folders on shared storage, turns each non-empty folder into one VideoBean
 * holding its files and their summed length, and lists those groups in a RecyclerView. Tapping a
 * row flips its selection and recomputes the selected total shown on the clear button. Pressing
 * the button deletes every file of each selected group, then opens AnimationActivity for a result
 * that switches the screen to its finished state. The bean list, totalSize and selectSize are
 * shared by the scan, the click handlers and the view methods.
 */
package com.tw.alterel.home

import android.content.Intent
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
import com.tw.alterel.common.bean.FileBean
import com.tw.alterel.common.bean.VideoBean
import com.tw.alterel.common.utils.FileUtils
import com.tw.alterel.common.utils.UnitConversionUtil
import com.tw.alterel.home.adapter.LoadShortVideoAdapter

import java.io.File

class LoadShortVideoActivity : BaseActivity() {

    /**
     * Summed length of every listed group, added up once in initData and shown as the headline
     * size.
     */
    var totalSize = 0L
    /**
     * Summed length of the selected groups; each row tap recomputes it from the isSelect flags
     * alone.
     */
    var selectSize = 0L
    /**
     * Null until initView creates it; scanVideoFile adds through a safe call, so before that any
     * scanned group would be dropped.
     */
    private var videoBeans: MutableList<VideoBean>? = null
    private var loadShortVideoAdapter: LoadShortVideoAdapter? = null

    /**
     * Two of these roots belong to the same app, so they give two separate groups with the same
     * title.
     */
    private val pathHUOSHAN = "/storage/emulated/0/Android/data/com.ss.android.ugc.live/cache/video"
    private val pathDOUYIN = "/storage/emulated/0/Android/data/com.ss.android.ugc.aweme/cache/video/cache"
    private val pathDOUYIN2 = "/storage/emulated/0/Android/data/com.ss.android.ugc.aweme/cache/cache/"
    private val pathWEISHI = "/storage/emulated/0/Android/data/com.tencent.weishi/cache/video_cache/local"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.short_video_clear_activity)

        // initView also runs the scan and may hide the clear button, while initListener attaches
        // the button's handler either way.
        initView()
        initListener()
    }

    private fun initView() {
        findViewById<TextView>(R.id.layout_top_title).text = getString(R.string.clear_short_video)
        findViewById<View>(R.id.base_clear_layout_message).visibility = View.VISIBLE

        val iv_item1 = findViewById<ImageView>(R.id.iv_item1)
        val iv_item2 = findViewById<ImageView>(R.id.iv_item2)
        val iv_item3 = findViewById<ImageView>(R.id.iv_item3)
        iv_item1.setImageResource(R.drawable.icon_home_item_rocket)
        iv_item2.setImageResource(R.drawable.icon_home_item_notice)
        iv_item3.setImageResource(R.drawable.icon_home_item_software)

        val tv_clean_name1 = findViewById<TextView>(R.id.tv_clean_name1)
        val tv_clean_name2 = findViewById<TextView>(R.id.tv_clean_name2)
        val tv_clean_name3 = findViewById<TextView>(R.id.tv_clean_name3)
        tv_clean_name1.text = "手机加速"
        tv_clean_name2.text = "通知栏清理"
        tv_clean_name3.text = "软件管理"

        val tv_explain1 = findViewById<TextView>(R.id.tv_explain1)
        val tv_explain2 = findViewById<TextView>(R.id.tv_explain2)
        val tv_explain3 = findViewById<TextView>(R.id.tv_explain3)
        tv_explain1.text = "清理手机内存"
        tv_explain2.text = "清理微信缓存"
        tv_explain3.text = "清理手机软件"

        // Each shortcut starts its screen and finishes this one, so going back does not return
        // here.
        findViewById<TextView>(R.id.tv_to_clean_notice).setOnClickListener {
            startActivity(Intent(this, ClearActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.tv_to_clean_video).setOnClickListener {
            startActivity(Intent(this, ClearNoticeActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.tv_to_clean_app).setOnClickListener {
            startActivity(Intent(this, InstallActivity::class.java))
            finish()
        }

        // Must be assigned before initData, otherwise the scan has no list to fill.
        videoBeans = ArrayList()
        initData()

        videoBeans?.let {
            // The adapter is given this same list instance, so isSelect flips made below are what
            // it redraws.
            loadShortVideoAdapter = LoadShortVideoAdapter(it)
            findViewById<RecyclerView>(R.id.clear_layout_recyclerview).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.clear_layout_recyclerview).adapter = loadShortVideoAdapter

            loadShortVideoAdapter?.setOnItemClickListener(object : LoadShortVideoAdapter.OnItemClickListener{
                override fun onItemClick(v: View?, position: Int) {
                    videoBeans?.let { list ->
                        val videoBean = list[position]
                        videoBean.isSelect = !videoBean.isSelect
                        loadShortVideoAdapter?.notifyItemChanged(position)

                        // Reset before summing so earlier taps do not pile up; with selected
                        // groups of 300 and 700, deselecting the 700 one leaves 300.
                        selectSize = 0L
                        list.forEach { if (it.isSelect) selectSize += it.size }

                        // Only the background changes with the total; the click listener stays
                        // attached.
                        findViewById<Button>(R.id.clear_layout_btn)
                            .setBackgroundResource(
                                    if (selectSize == 0L) R.drawable.btn_disabled_background
                                    else R.drawable.btn_background
                            )
                        findViewById<Button>(R.id.clear_layout_btn).text = getString(R.string.clear_one_click_clean_up) + UnitConversionUtil.autoConversion(selectSize)
                    }
                }
            })
        }
    }

    private fun initData() {

        // Each call adds at most one group; a folder with no listing or a zero total adds nothing.
        scanVideoFile("火山小视频", pathHUOSHAN)
        scanVideoFile("抖音", pathDOUYIN)
        scanVideoFile("抖音", pathDOUYIN2)
        scanVideoFile("微视", pathWEISHI)

        // Adds any group already flagged as selected to selectSize, and every group to totalSize.
        videoBeans?.forEach {
            if (it.isSelect) selectSize += it.size
            totalSize += it.size
        }

        // A zero total means no group was added, so the empty state replaces the button and the
        // list.
        if (0L == totalSize) {
            showNoClearView()
        }else {
            findViewById<Button>(R.id.clear_layout_btn).visibility = View.VISIBLE
            refreshClearView()
        }
    }

    private fun scanVideoFile(type: String, path: String) {

        val files: MutableList<File> = ArrayList()
        var size = 0L

        // A null listing skips this folder entirely; only the entries the listing returns are
        // measured.
        val dirFiles = FileUtils.listFilesInDir(path)
        dirFiles?.let {

            files.addAll(it)
            val fileBeanList: MutableList<FileBean> = ArrayList()
            dirFiles.forEach {
                val fileLength = FileUtils.getFileLength(it)
                fileBeanList.add(FileBean(it, fileLength))
                // Lengths add up per folder, e.g. files of 2 MB and 3 MB give a 5 MB group.
                size += fileLength
            }

            val videoBean = VideoBean().apply {
                title = type
                this.fileBeanList = fileBeanList
                this.size = size
            }

            // The bean is built either way but kept only when the folder's total is non-zero.
            if (0L != size) videoBeans?.add(videoBean)
        }
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }

        // Deletes every file of each selected group, then waits for the animation screen under
        // request code 3.
        findViewById<Button>(R.id.clear_layout_btn).setOnClickListener {
            videoBeans?.forEach {
                if (it.isSelect) {
                    it.fileBeanList.forEach {
                        FileUtils.delete(it.deleteFile)
                    }
                }
            }

            startActivityForResult(Intent(this, AnimationActivity::class.java), 3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked; any returned result with isCleanFinish true shows the
        // finished view.
        data?.let {
            if (data.getBooleanExtra("isCleanFinish", false)) showClearFinishView()
        }
    }

    /**
     * Empty state: the tick and the hint texts show, the other-features panel appears and the
     * clear button is hidden.
     */
    private fun showNoClearView() {
        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE
        findViewById<TextView>(R.id.clear_layout_message_tips).text = "已达到最佳状态"
        findViewById<TextView>(R.id.clear_layout_message_unit).text = "快去体验其他功能"
        findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE
        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
    }

    /**
     * Writes both totals into the header and button, then redraws every row.
     */
    private fun refreshClearView() {
        findViewById<TextView>(R.id.clear_layout_message_size).text = UnitConversionUtil.autoConversion(totalSize)
        findViewById<Button>(R.id.clear_layout_btn).text = getString(R.string.clear_one_click_clean_up) + UnitConversionUtil.autoConversion(selectSize)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).adapter?.notifyDataSetChanged()
    }

    /**
     * Finished state: the size, list and button are hidden, leaving the completion texts and the
     * other-features panel.
     */
    private fun showClearFinishView() {
        findViewById<ImageView>(R.id.clear_layout_message_tips_ok).visibility = View.VISIBLE
        findViewById<TextView>(R.id.clear_layout_message_size).visibility = View.GONE
        findViewById<TextView>(R.id.clear_layout_message_tips).text = getString(R.string.clear_complete_tips2)
        findViewById<TextView>(R.id.clear_layout_message_unit).text = getString(R.string.clear_complete_tips3)
        findViewById<RecyclerView>(R.id.clear_layout_recyclerview).visibility = View.GONE
        findViewById<Button>(R.id.clear_layout_btn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_clean_more).visibility = View.VISIBLE
    }
}
