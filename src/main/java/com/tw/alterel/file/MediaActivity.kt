/*
 * Shows a checkable list of files loaded in the background and deletes the checked ones. onCreate
 * sets the layout, and initView starts LoadFilesListTask, builds FileAdapter over listItems and
 * wires the click handlers. When loading ends, asyncTaskFinishedListener refills listItems and
 * shows the list. The select-all icon and row taps keep selectCount, isSelectAll, the count text
 * and the delete button in step. The delete button gathers the checked rows into deleteBeans and
 * passes isDeleteListener to isDelete; on true, DeleteTask runs and matching rows are removed.
 */
package com.tw.alterel.file

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.bean.ListBean
import com.tw.alterel.common.utils.OnAsyncTaskFinished
import com.tw.alterel.common.utils.OpenMode
import com.tw.alterel.file.adapter.FileAdapter
import kotlin.Pair

class MediaActivity : BaseActivity() {
    /**
     * Rows shared by the adapter and every handler; it is cleared and refilled in place rather
     * than reassigned.
     */
    var listItems = ArrayList<ListBean>()
    var fileAdapter: FileAdapter? = null
    private var loadFilesListTask: LoadFilesListTask? = null
    private var isSelectAll = false
    /**
     * Number of checked rows: recounted on each row tap, set to all or zero by select-all, and
     * reset to zero after a delete.
     */
    var selectCount = 0
    /**
     * Rebuilt on each delete click with the index and desc of every checked row; removal after
     * deletion matches rows against these paths.
     */
    var deleteBeans: MutableList<DeleteBean> = ArrayList()

    /**
     * Reacts only to a true answer; on false nothing is started and the selection stays as it was.
     */
    private val isDeleteListener: BaseActivity.IsDeleteListener = object : BaseActivity.IsDeleteListener {
        override fun isDelete(isDelete: Boolean) {
            if (isDelete) {
                val deleteTask = DeleteTask(this@MediaActivity)
                deleteTask.setDeleteListener(object : DeleteTask.DeleteListener {
                    override fun deleteIndex(index: Int) {
                        // The iterator's own remove is used so rows can be dropped while walking
                        // listItems; a row goes when its desc equals the path of any deleteBean.
                        val iterator = listItems.iterator()
                        while (iterator.hasNext()) {
                            val bean = iterator.next()
                            run {
                                for (i in deleteBeans.indices) {
                                    if (deleteBeans[i].path == bean.layoutElementParcelable?.desc) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                        // After removal the whole selection resets, e.g. 5 rows with 2 deleted
                        // leave 3 rows and the text "0/3".
                        fileAdapter?.notifyDataSetChanged()
                        selectCount = 0
                        isSelectAll = false
                        findViewById<Button>(R.id.media_delete_btn).isEnabled = false
                        findViewById<Button>(R.id.media_delete_btn).setBackgroundResource(R.drawable.btn_disabled_background)
                        findViewById<ImageView>(R.id.media_select_iv).setImageResource(R.drawable.icon_unselect)
                        setMediaCheckedCount(0, listItems.size)
                    }

                    override fun finish() {}
                })
                // The task runs on the thread pool and gets the current deleteBeans list as its
                // argument.
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteBeans)
            }
        }
    }

    /**
     * Writes "selected/total", e.g. "2/7", and enables the delete button with the active
     * background only when selectedCount is nonzero.
     */
    fun setMediaCheckedCount(selectedCount: Int, listCount: Int) {
        findViewById<TextView>(R.id.media_count_tv).text = "$selectedCount/$listCount"
        if (selectedCount != 0) {
            findViewById<Button>(R.id.media_delete_btn).isEnabled = true
            findViewById<Button>(R.id.media_delete_btn)
                .setBackgroundResource(R.drawable.btn_background)
        } else {
            findViewById<Button>(R.id.media_delete_btn).isEnabled = false
            findViewById<Button>(R.id.media_delete_btn)
                .setBackgroundResource(R.drawable.btn_disabled_background)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_activity)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.manager_package)
        initView()
    }

    /**
     * Loading starts before the adapter exists and runs in the background, so the adapter is
     * created over a list that is still empty.
     */
    private fun initView() {
        val context: Context = this
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        getDrawable(R.drawable.divider1_background)?.let { divider.setDrawable(it) }
        findViewById<RecyclerView>(R.id.media_recyclerview).addItemDecoration(divider)
        initData()
        if (listItems != null) {
            fileAdapter = FileAdapter(listItems)
            findViewById<RecyclerView>(R.id.media_recyclerview).layoutManager = LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.media_recyclerview).adapter = fileAdapter
            initListener()
        }
    }

    private fun initData() {
        // The task reports back through asyncTaskFinishedListener.
        loadFilesListTask = LoadFilesListTask(this, asyncTaskFinishedListener)
        loadFilesListTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A load still running when the screen goes is detached from its listener and cancelled.
        if (loadFilesListTask != null && loadFilesListTask!!.status == AsyncTask.Status.RUNNING) {
            loadFilesListTask?.removeListener()
            loadFilesListTask?.cancel(true)
        }
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.layout_top_icon)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The top icon starts MainActivity.
                    startActivity(Intent(this@MediaActivity, MainActivity::class.java))
                }
            })
        // Toggles every row at once: with 4 rows the first click gives "4/4" and the selected
        // icon, and the next click gives "0/4". With no rows, both counts are 0, so the icon shows
        // the selected image.
        findViewById<ImageView>(R.id.media_select_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val allCount = listItems.size ?: 0
                isSelectAll = !isSelectAll
                selectCount = if (isSelectAll) allCount else 0
                setMediaCheckedCount(selectCount, allCount)
                findViewById<ImageView>(R.id.media_select_iv).setImageResource(
                    if (selectCount == allCount) R.drawable.icon_select else R.drawable.icon_unselect
                )
                for (bean in listItems) {
                    bean.isChecked = isSelectAll
                }
                // setDeleteBT only changes the background; setMediaCheckedCount above has already
                // set whether the button is enabled.
                setDeleteBT()
                fileAdapter?.notifyDataSetChanged()
            }
        })
        // Does nothing while no row is checked; otherwise it records the checked rows in list
        // order before calling isDelete with their count.
        findViewById<Button>(R.id.media_delete_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (selectCount != 0) {
                    deleteBeans.clear()

                    for (i in listItems.indices) {
                        if (listItems[i].isChecked) {
                            val layoutElement = listItems[i].layoutElementParcelable
                            deleteBeans.add(DeleteBean(i, layoutElement?.desc))
                            listItems[i].isChecked = true
                        }
                    }
                    isDelete(deleteBeans.size, isDeleteListener)
                }
            }
        })
        // Flips row which and then recounts all rows. For example, 3 checked out of 5 gives "3/5"
        // and leaves isSelectAll false. Only that row is redrawn.
        fileAdapter?.setOnItemClickListener(object : FileAdapter.OnItemCheckedListener {
            override fun onItemChecked(which: Int) {
                selectCount = 0
                listItems.let {
                    it[which].isChecked = !it[which].isChecked
                    for (checkedEl in it) {
                        if (checkedEl.isChecked) selectCount++
                    }
                    isSelectAll = selectCount == it.size
                    findViewById<ImageView>(R.id.media_select_iv).setImageResource(
                        if (selectCount == it.size ?: 0) R.drawable.icon_select else R.drawable.icon_unselect
                    )
                    setMediaCheckedCount(selectCount, it.size ?: 0)
                    setDeleteBT()
                    fileAdapter?.notifyItemChanged(which)
                }
            }
        })
    }

    /**
     * Picks the delete button's background from selectCount without touching its enabled state.
     */
    private fun setDeleteBT() {
        findViewById<Button>(R.id.media_delete_btn)
            .setBackgroundResource(
                if (selectCount == 0) R.drawable.btn_disabled_background else R.drawable.btn_background
            )
    }

    private val asyncTaskFinishedListener: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>> =
        object : OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>> {
            // Uses only the element list of the pair: each element becomes one ListBean. The count
            // text is reset to zero selected, the tips layout is hidden and the list is shown.
            override fun onAsyncTaskFinished(data: Pair<OpenMode, ArrayList<LayoutElementParcelable>>) {
                listItems.clear()
                for (element in data.second) {
                    listItems.add(ListBean(element))
                }
                setMediaCheckedCount(0, listItems.size)
                fileAdapter?.notifyDataSetChanged()
                findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
                findViewById<RecyclerView>(R.id.media_recyclerview).visibility = View.VISIBLE
            }
        }
}
