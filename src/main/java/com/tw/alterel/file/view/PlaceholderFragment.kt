/*
 * Shows a list of FolderBean entries in a RecyclerView through MusicAdapter, lets the user select
 * them one at a time or all at once, and deletes the selected ones after a confirmation dialog.
 * Selection lives on each FolderBean's isSelect flag, while selectCount and isAllSelect mirror it
 * to drive the counter text, the all-select icon and the delete button background. Data arrives
 * through setData, which can run before or after the view exists, so onStart and a short delayed
 * coroutine bring the visibility and counter up to date. Deleting copies the selected indices and
 * paths into deleteBeans, runs DeleteTask on the thread pool, and its deleteIndex callback drops
 * matching entries and resets the selection UI.
 */
package com.tw.alterel.file.view

import android.app.AlertDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qingmang.alterel.R
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.file.DeleteTask
import com.tw.alterel.file.adapter.MusicAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlaceholderFragment : Fragment, View.OnClickListener {
    private val ARG_SECTION_NUMBER = "section_number";
    private val ARG_SECTION_TITLE = "section_title";
private var title = ""

    private var isAllSelect: Boolean = false

    var selectCount = 0

    var adapter = MusicAdapter()
    var folderBeans:MutableList<FolderBean> = mutableListOf()
    var deleteBeans:MutableList<DeleteBean> = mutableListOf()

    /**
     * Stays true until setData is first called; onStart only swaps the tips layout for the list
     * once this is false.
     */
    private var isLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // If the bundle has no title, the null result's toString() gives the text "null",
            // which becomes the title.
            title = arguments?.getString(ARG_SECTION_TITLE).toString();
        }
        adapter.setTitle(title)
    }

    /**
     * The title goes into arguments rather than a field, so onCreate reads it the same way whether
     * this constructor or the empty one was used.
     */
    constructor(title: String) {
        val bundle = Bundle()
        bundle.putString(ARG_SECTION_TITLE, title)
        arguments = bundle
    }
    /**
     * The framework uses this empty constructor when it re-creates the fragment, so the title then
     * comes only from the saved arguments.
     */
    constructor()

    override fun onCreateView(
            layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
            bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.document_class_fragment, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.document_class_delete).setOnClickListener(this)
        // selectDelete ignores its argument and checks selectCount, which is 0 here, so the delete
        // button starts with the disabled background.
        selectDelete(false)
        requireView().findViewById<ImageView>(R.id.document_class_all_select).setOnClickListener(this)
        adapter.setOnItemSelectListener(object :MusicAdapter.OnItemSelectListener{
            override fun onItemSelect(pos: Int) {
                // Toggles the tapped item, then recounts the whole list rather than adding or
                // subtracting one. For example, with 5 items and 2 selected, tapping a third gives
                // 3/5 and the unselected icon, and selecting all 5 gives 5/5, the selected icon
                // and isAllSelect true.
                folderBeans.get(pos).isSelect = !folderBeans.get(pos).isSelect
                adapter.notifyItemChanged(pos)
                var isSelect = false
                selectCount = 0
                for (fileBean in folderBeans){
                    if (fileBean.isSelect){
                        isSelect = true
                        selectCount++
                    }
                }
                selectDelete(isSelect)
                setSelectCount(selectCount, folderBeans.size)
                isAllSelect = selectCount == folderBeans.size
                if (selectCount == folderBeans.size){
                    requireView().findViewById<ImageView>(R.id.document_class_all_select).setImageResource(R.drawable.icon_select)
                }else{
                    requireView().findViewById<ImageView>(R.id.document_class_all_select).setImageResource(R.drawable.icon_unselect)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        context?.let {
            ContextCompat.getDrawable(it, R.drawable.divider1_background)?.let { drawable -> divider.setDrawable(drawable) }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(divider)

        requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
    }

    private fun selectDelete(b:Boolean){
        requireView().findViewById<Button>(R.id.document_class_delete).setBackgroundResource(if(selectCount == 0) R.drawable.btn_disabled_background else R.drawable.btn_background)
    }
    private fun setSelectCount(count:Int, max:Int){
        requireView().findViewById<TextView>(R.id.document_count).setText("${count}/${max}")
    }
    override fun onClick(v: View) {
        if (v.id == R.id.document_class_all_select){
            isAllSelect = !isAllSelect
            // Flips every item to the new all-select state, so the count is either the full size
            // or 0.
            selectCount = if (isAllSelect) folderBeans.size else 0
            setSelectCount(folderBeans.size, folderBeans.size)
            selectDelete(isAllSelect)
            // This write replaces the text set two lines above, so the counter shows the real
            // count, e.g. 0/5 after clearing all.
            requireView().findViewById<TextView>(R.id.document_count).setText("${selectCount}/${folderBeans.size}")
            requireView().findViewById<ImageView>(R.id.document_class_all_select).setImageResource(if(isAllSelect) R.drawable.icon_select else R.drawable.icon_unselect)
            for (fileBean in folderBeans){
                fileBean.isSelect = isAllSelect
            }
            adapter.notifyDataSetChanged()
        }else if(v.id == R.id.document_class_delete){
            if (selectCount == 0) return
            // Rebuilt from the current flags on every press, keeping each item's list index and
            // path. Items are marked isDelete before the dialog is shown.
            deleteBeans.clear()
            for (index in folderBeans.indices){
                if (folderBeans.get(index).isSelect){
                    deleteBeans.add(DeleteBean(index,folderBeans.get(index).path))
                    folderBeans.get(index).isDelete = true
                }
            }
            isDelete(deleteBeans.size)
        }
    }

    private fun isDelete(size:Int){
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.title_tips)
            builder.setMessage("您选择了${size} 个文件，删除后无法恢复，是否确认删除？")
            // Only the confirm button starts DeleteTask, passing it the deleteBeans list built in
            // onClick.
            builder.setPositiveButton(R.string.sure) { _, _ ->
                val deleteTask = DeleteTask(requireContext())
                deleteTask.setDeleteListener(object :DeleteTask.DeleteListener{
                    override fun deleteIndex(index: Int) {
                        // Matches by path instead of the callback's index, because indices shift
                        // as items are removed. Any FolderBean whose path equals a deleteBean's
                        // path is dropped.
                        val iterator = folderBeans.iterator()
                        while (iterator.hasNext()){
                            val folderBean = iterator.next()
                            for (deleteBean in deleteBeans){
                                if (deleteBean.path == folderBean.path){
                                    iterator.remove()
                                }
                            }
                        }
                        adapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.document_count).setText("0/${folderBeans.size}")
                        requireView().findViewById<ImageView>(R.id.document_class_all_select).setImageResource(R.drawable.icon_unselect)
                        // selectCount must be 0 before selectDelete runs, because that method
                        // picks the disabled background from selectCount.
                        selectCount = 0
                        isAllSelect = false
                        selectDelete(false)
                    }

                    override fun finish() {
                    }
                })
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on AsyncTask's
                // serial default executor.
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deleteBeans)
            }
            builder.setNegativeButton(R.string.cancel) { _, _ ->

            }
            builder.show()

    }
    override fun onStart() {
        super.onStart()
        // Each start shows the selected count out of the current list size.
        setSelectCount(selectCount, folderBeans.size)
        // Covers data that arrived through setData before the view existed.
        if (!isLoad){
            requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
        }
    }

    fun setData(folders: MutableList<FolderBean>?){
        isLoad = false
        // Uses view? first, because requireView would throw if setData runs before onCreateView.
        if (view?.findViewById<RecyclerView>(R.id.recyclerview) != null &&
            requireView().findViewById<View>(R.id.alert_tips_layout) != null){
            requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
        }
        // Cleared and refilled in place, then handed to the adapter. If folders is null, the list
        // stays empty and the adapter is not told.
        folderBeans.clear()
        if (folders != null) {
            folderBeans.addAll(folders)
            // Waits 100 ms on the main thread, then writes 0/size only if the counter view exists
            // by then.
            MainScope().launch {
                delay(100)
                if (view?.findViewById<TextView>(R.id.document_count) != null){
                    setSelectCount(0, folders.size)
                }
            }
            adapter.setData(folderBeans)
        }
    }
}
