/*
 * Lists music tracks in a RecyclerView, tracks which ones are selected, and deletes the chosen
 * tracks. onCreate calls initView, which attaches the adapter to musicBeans. musicBeans is an
 * empty list that LoadMusicTask's callback later fills in place, so the activity and adapter share
 * one list object. Tapping a row or the select-all icon flips isSelect flags and sets selectCount,
 * which drives the counter text and the delete button's background. The delete button queues the
 * selected index/path pairs in deleteBeans and passes them to isDelete; when isDeleteListener
 * receives true, DeleteTask runs and its deleteIndex callback prunes the list and resets the
 * selection.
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
import com.tw.alterel.common.bean.MusicBean
import com.tw.alterel.file.adapter.MusicAdapter

class MusicActivity : BaseActivity() {

    /**
     * Built only when musicBeans is non-null in initView, so every use goes through a safe call.
     */
    var musicAdapter: MusicAdapter? = null

    /**
     * The one list shared with the adapter; it is refilled in place and never reassigned after
     * initData.
     */
    var musicBeans: MutableList<MusicBean>? = null

    private var loadMusicTask: LoadMusicTask? = null

    /**
     * Toggled by the select-all icon, and set by onItemSelect to whether every row is now
     * selected.
     */
    private var isSelectAll = false

    /**
     * Number of selected rows; zero makes the delete tap do nothing and gives the button its
     * disabled background.
     */
    var selectCount = 0

    /**
     * Rebuilt on each delete tap; every entry holds the row's index at that moment and its path.
     */
    var deleteBeans: MutableList<DeleteBean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_activity)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.manager_music)
        initView()
    }

    private fun initView() {

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val dividerDrawable = getDrawable(R.drawable.divider1_background)
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable)
        }
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(dividerItemDecoration)

        // Must run before the null check because it assigns musicBeans; loading is asynchronous,
        // so the list is still empty here and the counter starts at "0/0".
        initData()
        if (musicBeans != null) {
            musicAdapter = MusicAdapter(musicBeans!!)
            findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerview).adapter = musicAdapter
            musicBeans?.let {
                setSelectCount(0, it.size)
            }
            initListener()
        }
    }

    /**
     * For example, 3 selected out of 10 tracks shows "3/10".
     */
    fun setSelectCount(selectSize: Int, totalSize: Int) {
        findViewById<TextView>(R.id.count).text = "$selectSize/$totalSize"
    }

    private val isDeleteListener: BaseActivity.IsDeleteListener = object : BaseActivity.IsDeleteListener {
        override fun isDelete(isDelete: Boolean) {
            if (isDelete) {
                val deleteTask = DeleteTask(this@MusicActivity).apply {
                    setDeleteListener(object : DeleteTask.DeleteListener {
                        // After pruning, the selection is reset: count 0, select-all off, icon
                        // unselected and the delete button back to its disabled look.
                        override fun deleteIndex(i: Int) {
                            musicBeans?.let {
                                // Drop every loaded track whose path was queued for deletion
                                val iterator = it.iterator()
                                while (iterator.hasNext()) {
                                    val musicBean = iterator.next()
                                    // Matching is by path, so a track is found even if its index
                                    // has shifted since the delete tap.
                                    for (deleteBean in deleteBeans) {
                                        if (deleteBean.path == musicBean.path) {
                                            iterator.remove()
                                        }
                                    }
                                }
                                // For example, 10 tracks with 3 deleted shows "0/7".
                                setSelectCount(0, it.size)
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
                }
                // Runs on the shared thread pool with a copy of deleteBeans as built by the last
                // delete tap, so a later tap that rebuilds the list does not change this run.
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ArrayList(deleteBeans))
            }
        }
    }

    private fun initData() {
        // A fresh empty list exists before the task starts, so the callback fills the same object
        // the adapter receives in initView.
        musicBeans = mutableListOf()
        loadMusicTask = LoadMusicTask(this).apply {
            setLoadMusicListener(object : LoadMusicTask.LoadMusicListener {
                // Contents are replaced with clear and addAll rather than by assigning a new list,
                // which keeps the adapter's reference pointing at the loaded data.
                override fun onAsyncTaskFinished(result: MutableList<MusicBean>) {
                    findViewById<ProgressBar>(R.id.pbview).visibility = View.GONE
                    musicBeans?.let {
                        it.clear()
                        it.addAll(result)
                        musicAdapter?.notifyDataSetChanged()
                        setSelectCount(0, it.size)
                    }
                }

            })
        }
        loadMusicTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A load still running when the screen goes is detached from its listener and cancelled.
        if (loadMusicTask != null && loadMusicTask!!.status == AsyncTask.Status.RUNNING) {
            loadMusicTask?.removeListener()
            loadMusicTask?.cancel(true)
        }
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
        musicAdapter?.setOnItemSelectListener(object : MusicAdapter.OnItemSelectListener {
            // Flips row i, then recounts over the whole list instead of adjusting by one; with 5
            // rows and 4 selected, tapping the fifth gives 5, which equals the size and turns
            // select-all on.
            override fun onItemSelect(i: Int) {
                selectCount = 0
                musicBeans?.let {
                    it[i].isSelect = !it[i].isSelect
                    for (musicBean in it) {
                        if (musicBean.isSelect) {
                            selectCount++
                        }
                    }
                    isSelectAll = selectCount == it.size
                    findViewById<ImageView>(R.id.select).setImageResource(
                        if (selectCount == it.size) R.drawable.icon_select else R.drawable.icon_unselect
                    )
                    setSelectCount(selectCount, it.size)
                    setDeleteBT()
                    // Only row i is redrawn; the counter and icon were already updated above.
                    musicAdapter?.notifyItemChanged(i)
                }
            }

        })
        // Flips isSelectAll and then forces every row to match, so the count becomes either the
        // full size or 0; on an empty list the count stays 0 and, because 0 equals the size, the
        // icon shows the selected image.
        findViewById<ImageView>(R.id.select).setOnClickListener {
            musicBeans?.let {
                val size = it.size
                isSelectAll = !isSelectAll
                selectCount = if (isSelectAll) size else 0
                setSelectCount(selectCount, size)

                findViewById<ImageView>(R.id.select).setImageResource(
                    if (selectCount == size) R.drawable.icon_select else R.drawable.icon_unselect
                )
                musicBeans?.let {
                    for (musicBean in it) {
                        musicBean.isSelect = isSelectAll
                    }
                }
                setDeleteBT()
                musicAdapter?.notifyDataSetChanged()
            }
        }
        findViewById<Button>(R.id.delete).setOnClickListener {

            if (selectCount == 0) return@setOnClickListener

            // Cleared first so that only this tap's selection is queued.
            deleteBeans.clear()
            musicBeans?.let {
                for (i in it.indices) {
                    if (it[i].isSelect) {
                        // Keeps the index and path, and marks the row with isDelete.
                        deleteBeans.add(DeleteBean(i, it[i].path))
                        it[i].isDelete = true
                    }
                }
            }
            // Passes the queued count along with isDeleteListener; deletion starts only when that
            // listener receives true.
            isDelete(deleteBeans.size, isDeleteListener)

        }
    }

    /**
     * The button stays clickable when nothing is selected; the guard in the delete click handler
     * stops the action.
     */
    private fun setDeleteBT() {
        findViewById<Button>(R.id.delete).setBackgroundResource(
            if (selectCount == 0) R.drawable.btn_disabled_background else R.drawable.btn_background
        )
    }
}
