/*
 * Shows one category of deep-clean files in a four-column grid, lets the user check single items
 * or all of them, and deletes the checked ones after a confirmation dialog. onViewCreated starts a
 * LoadFilesListTask whose result comes back through listener, which refills listItems and resets
 * the count. Checks from the adapter's item listener and from the select-all icon set flags on the
 * shared listItems, and setMediaCheckedCount keeps the count text and delete button in step. A
 * delete click gathers checked items into deleteBeans, isDelete asks for confirmation, and on yes
 * a DeleteTask runs over deleteBeans, whose deleteIndex callback drops matching items from the
 * grid.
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qingmang.alterel.R
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.bean.ListBean
import com.tw.alterel.common.utils.OnAsyncTaskFinished
import com.tw.alterel.common.utils.OpenMode
import com.tw.alterel.file.DeleteTask
import com.tw.alterel.file.LoadFilesListTask
import com.tw.alterel.file.adapter.File2Adapter

import java.util.ArrayList

import kotlin.Pair

class DeepClearGridFragment: Fragment(), View.OnClickListener {


    /**
     * Bundle keys written by getInstance and read back in onCreate; both sides must use the same
     * strings.
     */
    private val ARG_SECTION_TITLE = "section_title"
    private val ARG_SECTION_TYPE = "section_type"

    var title = ""
    /**
     * True from the moment initData starts the load task until listener receives its result;
     * onStart skips restoring the view while it is true.
     */
    var isLoad = false
    var adapter: File2Adapter? = null
    /**
     * Stays -1 unless onCreate finds arguments, and is passed on to both the load task and the
     * adapter.
     */
    private var deepClearType = -1
    var listItems: ArrayList<ListBean> = ArrayList()
    private var allChecked = false
    /**
     * Reused for every delete: cleared on each delete click, then handed to DeleteTask and matched
     * by path when items are removed.
     */
    var deleteBeans: MutableList<DeleteBean> = ArrayList()
    var listener: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>> = object : OnAsyncTaskFinished<Pair<OpenMode,ArrayList<LayoutElementParcelable>>>{
        override fun onAsyncTaskFinished(data: Pair<OpenMode, ArrayList<LayoutElementParcelable>>) {
            isLoad = false
            // The view can be gone when the background load finishes, so the placeholder and list
            // are only swapped when both views are still found.
            if(view?.findViewById<RecyclerView>(R.id.deep_clear_recyclerview) != null
                    && view?.findViewById<View>(R.id.alert_tips_layout) != null) {
                requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
            }
            // The list is refilled in place, keeping the same object that was passed to
            // File2Adapter, then the adapter is notified; the count restarts at zero checked, e.g.
            // 0/12.
            listItems.clear()
            data.second.forEach {
                listItems.add(ListBean(it))
            }
            adapter?.notifyDataSetChanged()
            setMediaCheckedCount(0,listItems.size)
        }
    }
    private var loadFilesListTask: LoadFilesListTask? = null

    /**
     * Builds a new fragment carrying the title and type as arguments; the receiver instance itself
     * is not changed.
     */
    fun getInstance(sectionTitle: String?,deepClearType:Int): DeepClearGridFragment{
        val fragment = DeepClearGridFragment()
        val args = Bundle()
        args.putString(ARG_SECTION_TITLE,sectionTitle)
        args.putInt(ARG_SECTION_TYPE,deepClearType)
        fragment.arguments = args
        return fragment
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = "${it.getString(ARG_SECTION_TITLE)}"
            deepClearType = it.getInt(ARG_SECTION_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  layoutInflater.inflate(R.layout.deep_clear_fragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first, because it creates the adapter that initView attaches to the
        // RecyclerView; swapped, the grid would get a null adapter.
        initData()
        initView()
    }

    override fun onStart() {
        super.onStart()
        // When returning to the screen after loading ended, the list is shown again and the count
        // is rebuilt from the items' current checked flags.
        if(!isLoad){
            requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
            setMediaCheckedCount(listItems.count { it.isChecked },listItems.size)
        }

    }

    private fun initView(){
        requireView().findViewById<Button>(R.id.deep_clear_delete).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.deep_clear_select).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).layoutManager = GridLayoutManager(context,4)
        requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).adapter = adapter
        // The tip text is chosen by comparing the title with the category string resources; any
        // other title falls to the last branch.
        when(title) {
            getString(R.string.deep_video) -> requireView().findViewById<TextView>(R.id.deep_clear_tips).text = "聊天中产生的视频，请谨慎删除"
            getString(R.string.deep_picture) -> requireView().findViewById<TextView>(R.id.deep_clear_tips).text = "聊天中产生的图片，请谨慎删除"
            getString(R.string.deep_voice) -> requireView().findViewById<TextView>(R.id.deep_clear_tips).text = "聊天中产生的语音，请谨慎删除"
            getString(R.string.deep_expression) -> requireView().findViewById<TextView>(R.id.deep_clear_tips).text = "聊天中产生的表情，请谨慎删除"
            else -> requireView().findViewById<TextView>(R.id.deep_clear_tips).text = "使用过程中下载的文件，请谨慎删除"
        }
    }

    private fun initData(){
        loadFilesListTask = LoadFilesListTask(requireContext(), listener, deepClearType, title)
        // The load runs on the shared thread pool, so its result reaches listener after this
        // method has returned.
        loadFilesListTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        isLoad = true
        adapter = File2Adapter(listItems)
        adapter?.setDeepClearType(deepClearType)
        adapter?.setOnItemCheckedListener(onItemCheckedListener)
    }

    private val onItemCheckedListener = object : File2Adapter.OnItemCheckedListener{
        override fun onItemChecked(position: Int) {
            // Toggles one item, then recounts all items rather than keeping a running total.
            listItems[position].isChecked = !listItems[position].isChecked
            var checkedCount = 0
            listItems.forEach {
                if (it.isChecked) {
                    checkedCount++
                }
            }
            // The select-all icon shows selected, and select-all next clears, only when every
            // item is checked, e.g. 5 of 5.
            allChecked = checkedCount == listItems.size
            requireView().findViewById<ImageView>(R.id.deep_clear_select).setImageResource(if(checkedCount == listItems.size) R.drawable.icon_select else R.drawable.icon_unselect)
            setMediaCheckedCount(checkedCount,listItems.size)
            adapter?.notifyItemChanged(position)
        }
    }
    internal fun setMediaCheckedCount(checked:Int,count: Int){
        // Does nothing when the view is not available, e.g. a load result arriving after the view
        // was destroyed.
        if(view?.findViewById<TextView>(R.id.deep_clear_count) == null) return
        requireView().findViewById<TextView>(R.id.deep_clear_count).text = "$checked/$count"
        // Any nonzero count enables the delete button, e.g. 3/10; zero disables it and shows the
        // disabled background.
        if (checked != 0){
            requireView().findViewById<Button>(R.id.deep_clear_delete).isEnabled = true
            requireView().findViewById<Button>(R.id.deep_clear_delete).setBackgroundResource(R.drawable.btn_background)
        }else {
            requireView().findViewById<Button>(R.id.deep_clear_delete).isEnabled = false
            requireView().findViewById<Button>(R.id.deep_clear_delete).setBackgroundResource(R.drawable.btn_disabled_background)
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.deep_clear_select -> {
                // Flips the select-all state and applies it to every item, e.g. with 4 items and
                // allChecked false, the text becomes 4/4 and all four are checked.
                allChecked = !allChecked
                requireView().findViewById<ImageView>(R.id.deep_clear_select).setImageResource(if(allChecked) R.drawable.icon_select else R.drawable.icon_unselect)
                setMediaCheckedCount(if(!allChecked) 0 else listItems.size,listItems.size)
                listItems.forEach { it.isChecked = allChecked }
                adapter?.notifyDataSetChanged()
            }
            R.id.deep_clear_delete -> {
                deleteBeans.clear()
                // Each checked item is recorded with its list index and its desc as the path that
                // DeleteTask and deleteIndex work with.
                for(i in listItems.indices){
                    if (listItems[i].isChecked){
                        deleteBeans.add(DeleteBean(i,listItems[i].layoutElementParcelable?.desc))
                        listItems[i].isChecked = true
                    }
                }
                // Nothing is deleted here; the dialog decides, and isDeleteListener does the work
                // only on confirmation.
                isDelete(deleteBeans.size,isDeleteListener)
            }
        }
    }

    /**
     * A false answer does nothing, so checked items stay checked and deleteBeans keeps its content
     * until the next delete click.
     */
    private val isDeleteListener = object : BaseActivity.IsDeleteListener {
        override fun isDelete(isDelete: Boolean) {
            if (isDelete){
                val deleteTask = DeleteTask(requireContext())
                deleteTask.setDeleteListener(object : DeleteTask.DeleteListener{
                    override fun deleteIndex(index: Int) {
                        // drop every list item whose path is among the deleted ones
                        val iterator = listItems.iterator()
                        while (iterator.hasNext()){
                            val item = iterator.next()
                            for(deleteBean in deleteBeans){
                                if(deleteBean.path == (item.layoutElementParcelable?.desc)){
                                    iterator.remove()
                                }
                            }
                        }
                        adapter?.notifyDataSetChanged()
                        // After removal nothing is checked, so select-all is reset and the count
                        // shows zero of the remaining items.
                        allChecked = false
                        setMediaCheckedCount(0,listItems.size)
                    }

                    override fun finish() {

                    }
                })
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deleteBeans)
            }
        }

    }
    /**
     * The message includes the count of selected files; the positive button reports true and the
     * negative button false to the given listener, if any.
     */
    fun isDelete(count: Int, isDeleteListener: BaseActivity.IsDeleteListener?){
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.title_tips)
        builder.setMessage("您选择了$count 个文件，删除后无法恢复，是否确认删除？")
        builder.setPositiveButton(R.string.sure, { _, _ ->
            isDeleteListener?.isDelete(true)
        })
        builder.setNegativeButton(R.string.cancel, { _, _ ->
            isDeleteListener?.isDelete(false)
        })
        builder.show()
    }
}
