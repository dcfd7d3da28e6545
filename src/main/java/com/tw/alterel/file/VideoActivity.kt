/*
 * Lists video files loaded in the background and lets the user select entries one at a time or all
 * together, then deletes the selected ones with a background task once the user confirms. initView
 * calls initData, which starts LoadVideoTask; its callback fills videoBeans in place and refreshes
 * musicAdapter. Selection lives in each bean's isSelect flag and is mirrored in selectCount and
 * isSelectAll. These three values drive the count label, the select-all icon and the delete button
 * background. The delete button collects DeleteBean entries into deleteBeans and passes them, with
 * isDeleteListener, to the inherited isDelete; a true answer starts DeleteTask, whose callback
 * prunes the list and resets the selection.
 */
package com.tw.alterel.file

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.bean.VideoFileBean
import com.tw.alterel.file.adapter.MusicAdapter

class VideoActivity : BaseActivity() {
    /**
     * Created empty in initData, then changed in place both by the load callback and by the delete
     * callback.
     */
    var videoBeans: MutableList<VideoFileBean>? = null
    /**
     * Counts the beans whose isSelect is true. It is recounted on each item tap, set to the list
     * size or 0 by select-all, and reset to 0 after a delete; while it is 0 the delete click does
     * nothing.
     */
    var selectCount = 0
    private var isSelectAll = false
    var musicAdapter: MusicAdapter? = null
    /**
     * Assigned in initData during onCreate; onDestroy reads it without a check, so onCreate must
     * have reached initView.
     */
    lateinit var loadVideoTask: LoadVideoTask
    /**
     * Rebuilt on each delete click and read again by the delete callback to match paths, so it has
     * to stay unchanged until that callback runs.
     */
    var deleteBeans: MutableList<DeleteBean> = ArrayList()

    /**
     * A false answer does nothing; only a true one starts the deletion.
     */
    private val isDeleteListener: BaseActivity.IsDeleteListener = object : BaseActivity.IsDeleteListener {
        override fun isDelete(isDelete: Boolean) {
            if (isDelete) {
                val deleteTask = DeleteTask(this@VideoActivity)
                deleteTask.setDeleteListener(object : DeleteTask.DeleteListener {
                    // The index argument is not used: every path in deleteBeans is removed at
                    // once. For example, deleting 2 of 5 entries leaves the label at "0/3".
                    override fun deleteIndex(index: Int) {
                        // Drop every entry whose path was in the delete batch
                        videoBeans?.let {
                            val iterator = it.iterator()
                            while (iterator.hasNext()) {
                                val videoEntity = iterator.next()
                                for (deleteBean in deleteBeans) {
                                    if (deleteBean.path == videoEntity.path) {
                                        iterator.remove()
                                    }
                                }
                            }
                            setSelectCount(0,it.size)
                        }
                        selectCount = 0
                        isSelectAll = false
                        setDeleteBT()
                        musicAdapter?.notifyDataSetChanged()
                        findViewById<ImageView>(R.id.select).setImageResource(R.drawable.icon_unselect)
                    }

                    override fun finish() {
                    }

                })
                // The batch built by the delete click is passed to the task as its argument.
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deleteBeans)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_activity)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.manager_video)
        initView()
    }

    private fun initView() {
        val dividerItemDecoration = DividerItemDecoration(this@VideoActivity, DividerItemDecoration.VERTICAL)
        getDrawable(R.drawable.divider1_background)?.apply {
            dividerItemDecoration.setDrawable(this)
        }
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(dividerItemDecoration)
        initData()
        videoBeans?.let {
            musicAdapter = MusicAdapter(it)
            findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this@VideoActivity)
            findViewById<RecyclerView>(R.id.recyclerview).adapter = musicAdapter
            setSelectCount(0, it.size)
            initListener()
        }
    }

    /**
     * The parameter shadows the field and only updates the label; with 2 of 7 selected it shows
     * "2/7".
     */
    fun setSelectCount(selectCount: Int, count: Int) {
        findViewById<TextView>(R.id.count).text = "$selectCount/$count"
    }

    private fun setDeleteBT() {
        // This only changes the look; the click handler checks for zero selections on its own.
        findViewById<Button>(R.id.delete).setBackgroundResource(if (selectCount == 0) R.drawable.btn_disabled_background else R.drawable.btn_background)
    }

    private fun initData() {
        // The list starts empty, so the adapter built in initView shows nothing until the load
        // callback fills it.
        videoBeans = ArrayList()
        loadVideoTask = LoadVideoTask(this@VideoActivity)
        loadVideoTask.setLoadVideoListener(object : LoadVideoTask.LoadVideoListener {
            override fun onAsyncTaskFinished(list: List<VideoFileBean>) {
                // An empty result leaves the current list unchanged, but the progress bar is
                // hidden in both cases.
                if (list.size > 0) {
                    videoBeans?.let {
                        it.clear()
                        it.addAll(list)
                        musicAdapter?.notifyDataSetChanged()
                        setSelectCount(0, it.size)
                    }
                }
                findViewById<ProgressBar>(R.id.pbview).visibility = View.GONE
            }
        })
        loadVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A load still running when the screen goes is detached from its listener and cancelled.
        if (loadVideoTask.status == AsyncTask.Status.RUNNING) {
            loadVideoTask.removeListener()
            loadVideoTask.cancel(true)
        }
    }


    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this@VideoActivity, MainActivity::class.java))
        }
        musicAdapter?.setOnItemSelectListener(object : MusicAdapter.OnItemSelectListener {
            override fun onItemSelect(index: Int) {
                // Toggles the tapped entry, then counts every flag again instead of adjusting the
                // total, so selectCount always matches the flags. For example, with 3 of 4
                // selected, tapping the fourth gives 4, which turns on the select-all icon.
                selectCount = 0
                videoBeans?.let {
                    it[index].isSelect = !it[index].isSelect
                    for (videoBean in it) {
                        if (videoBean.isSelect) {
                            selectCount++
                        }
                    }
                    // The select-all icon is shown, and select-all next clears, only when every
                    // entry is selected.
                    isSelectAll = selectCount == it.size
                    findViewById<ImageView>(R.id.select).setImageResource(if (selectCount == it.size)R.drawable.icon_select else R.drawable.icon_unselect)
                    setSelectCount(selectCount, it.size)
                    setDeleteBT()
                    musicAdapter?.notifyItemChanged(index)
                }
            }
        })
        findViewById<ImageView>(R.id.select).setOnClickListener {
            videoBeans?.let {
                val count = it.size
                // Each click flips the state. For example, with 2 of 5 selected and isSelectAll
                // false, a click selects all 5 and shows "5/5"; the next click clears them all.
                isSelectAll = !isSelectAll
                selectCount = if (isSelectAll) count else 0
                setSelectCount(selectCount, count)
                findViewById<ImageView>(R.id.select).setImageResource(if (selectCount == count)R.drawable.icon_select else R.drawable.icon_unselect)
                videoBeans?.let {
                    for (videoBean in it) {
                        videoBean.isSelect = isSelectAll
                    }
                }
                setDeleteBT()
                musicAdapter?.notifyDataSetChanged()
            }
        }
        findViewById<Button>(R.id.delete).setOnClickListener {
            // A click with nothing selected is ignored and no confirmation is requested.
            if (selectCount == 0)
                return@setOnClickListener
            deleteBeans.clear()
            videoBeans?.let {
                for (i in it.indices) {
                    if (it[i].isSelect) {
                        // Each DeleteBean records the entry's list position and its path, and the
                        // bean is also flagged with isDelete.
                        deleteBeans.add(DeleteBean(i, it[i].path))
                        it[i].isDelete=true
                    }
                }
            }
            // Passes the number of selected entries and the listener that receives the user's
            // answer.
            isDelete(deleteBeans.size,isDeleteListener)
        }

    }
}
