/*
 * Lists the files of one category, chosen by a title and a type from the arguments, so the user
 * can check them and delete them. A LoadFilesListTask fills listItems in the background and
 * reports through listener. FileAdapter is built on that same listItems list, so every change to
 * it must be followed by an adapter notify call. onCreate must read the arguments before
 * onViewCreated starts the load and creates the adapter, and initData must run before initView
 * attaches that adapter. Deletion builds deleteBeans, asks for confirmation, then runs a
 * DeleteTask whose callback removes the matching rows.
 */
package com.tw.alterel.file.view

import android.app.AlertDialog
import android.content.DialogInterface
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
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.DeleteBean
import com.tw.alterel.common.bean.LayoutElementParcelable
import com.tw.alterel.common.bean.ListBean
import com.tw.alterel.common.utils.OnAsyncTaskFinished
import com.tw.alterel.common.utils.OpenMode
import com.tw.alterel.file.DeleteTask
import com.tw.alterel.file.LoadFilesListTask
import com.tw.alterel.file.adapter.FileAdapter

class DeepClearFragment : Fragment(), View.OnClickListener {

    /**
     * Bundle keys written by getInstance and read back in onCreate.
     */
    private val ARG_SECTION_TITLE = "section_title"
    private val ARG_SECTION_TYPE = "section_type"
    var title: String = ""

    /**
     * Stays -1 when the fragment has no arguments; the value is passed unchanged to
     * LoadFilesListTask.
     */
    private var deepClearType = -1
    /**
     * Set to true when the load starts and to false when it reports back; onStart uses it to
     * decide whether to restore the list.
     */
    var isLoad: Boolean = false

    private var loadFilesListTask: LoadFilesListTask? = null
    /**
     * Rebuilt on every delete click. DeleteTask receives it, and deleteIndex later matches rows
     * against it by path.
     */
    var deleteBeans: MutableList<DeleteBean> = ArrayList()

    var adapter: FileAdapter? = null
    var listItems: ArrayList<ListBean> = ArrayList()

    /**
     * Mirrors the header toggle icon: true shows icon_select, and the next toggle clears every
     * item.
     */
    private var allChecked: Boolean = false
    /**
     * Runs when the load task finishes. It hides the tips layout, shows the list, and swaps the
     * loaded elements into listItems.
     */
    var listener: OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>> =
        object : OnAsyncTaskFinished<Pair<OpenMode, ArrayList<LayoutElementParcelable>>> {
            override fun onAsyncTaskFinished(data: Pair<OpenMode, ArrayList<LayoutElementParcelable>>) {
                isLoad = false
                if (requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview) != null && requireView().findViewById<View>(
                        R.id.alert_tips_layout
                    ) != null
                ) {
                    requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
                }
                // A null result keeps the old rows, but the list is still shown.
                if (data.second == null)
                    return
                listItems.clear()
                for (item in data.second!!) {
                    listItems.add(ListBean(item))
                }

                if (adapter != null)
                    adapter!!.notifyDataSetChanged()
                // The counter is reset to 0 of the new size, which also disables the delete
                // button.
                setMediaCheckedCount(0, listItems.size)
            }
        }

    private val onItemCheckedListener: FileAdapter.OnItemCheckedListener =
        object : FileAdapter.OnItemCheckedListener {
            // Flips one row, then recounts every row. With 4 rows and 3 already checked, checking
            // the fourth gives a count of 4, which equals the size, so the header switches to
            // selected.
            override fun onItemChecked(listIndex: Int) {
                listItems[listIndex].isChecked = !listItems[listIndex].isChecked

                var count = 0;
                for (item in listItems) {
                    if (item.isChecked)
                        count++;
                }

                // The header shows "selected", and the toggle next clears, only when every item is
                // checked. An empty list also counts as all checked, since 0 == 0.
                allChecked = count == listItems.size
                requireView().findViewById<ImageView>(R.id.deep_clear_select)
                    .setImageResource(if (count == listItems.size) R.drawable.icon_select else R.drawable.icon_unselect)
                setMediaCheckedCount(count, listItems.size)

                if (adapter != null)
                    adapter!!.notifyItemChanged(listIndex)
            }
        }

    /**
     * Builds a new instance that carries the title and type in its arguments, which onCreate later
     * reads back.
     */
    fun getInstance(title: String?, deepClearType: Int): DeepClearFragment {
        val fragment = DeepClearFragment()
        val args = Bundle()
        args.putString(ARG_SECTION_TITLE, title)
        args.putInt(ARG_SECTION_TYPE, deepClearType)
        fragment.setArguments(args)
        return fragment
    }

    /**
     * Shows "count/sumCount" and enables the delete button only when count is above 0. For
     * example, (3, 10) shows "3/10" and enables the button, while (0, 10) disables it and gives it
     * the disabled background.
     */
    fun setMediaCheckedCount(count: Int, sumCount: Int) {
        // Returns early when the layout has no counter view, so none of the button updates run.
        if (requireView().findViewById<TextView?>(R.id.deep_clear_count) == null)
            return;
        requireView().findViewById<TextView>(R.id.deep_clear_count).text = "$count/$sumCount";
        if (count == 0) {
            requireView().findViewById<Button>(R.id.deep_clear_delete).isEnabled = false;
            requireView().findViewById<Button>(R.id.deep_clear_delete)
                .setBackgroundResource(R.drawable.btn_disabled_background);
        } else {
            requireView().findViewById<Button>(R.id.deep_clear_delete).isEnabled = true;
            requireView().findViewById<Button>(R.id.deep_clear_delete)
                .setBackgroundResource(R.drawable.btn_background);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            title = arguments!!.getString(ARG_SECTION_TITLE) + ""
            deepClearType = arguments!!.getInt(ARG_SECTION_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.deep_clear_fragment, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
    }

    private fun initData() {
        // The title and type read in onCreate choose which files the task loads. The thread pool
        // executor lets the task run alongside other AsyncTasks instead of waiting in the serial
        // queue.
        loadFilesListTask = LoadFilesListTask(requireContext(), listener, deepClearType, title);
        if (loadFilesListTask != null)
            loadFilesListTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        // Set before onStart runs, so the first onStart does not show the list before the load has
        // finished.
        isLoad = true


        // The adapter shares listItems, so the listener's clear-and-add shows up after
        // notifyDataSetChanged.
        adapter = FileAdapter(listItems)
        if (adapter != null)
            adapter!!.setOnItemClickListener(onItemCheckedListener)
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.deep_clear_delete).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.deep_clear_select).setOnClickListener(this)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview)
        recyclerView.setLayoutManager(LinearLayoutManager(context));
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The divider keeps its default drawable if the context or the resource is missing.
        if (context != null) {
            // 获取 Drawable 资源
            val drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.divider1_background) }
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview)
            .addItemDecoration(dividerItemDecoration)
        requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).setAdapter(adapter)

        // Picks the warning text by comparing the title with string resources; any title that
        // matches none of them gets the downloaded-files text.
        if (title == getString(R.string.deep_video)) {
            requireView().findViewById<TextView>(R.id.deep_clear_tips)
                .setText("聊天中产生的视频，请谨慎删除");
        } else if (title == getString(R.string.deep_picture)) {
            requireView().findViewById<TextView>(R.id.deep_clear_tips)
                .setText("聊天中产生的图片，请谨慎删除");
        } else if (title == getString(R.string.deep_voice)) {
            requireView().findViewById<TextView>(R.id.deep_clear_tips)
                .setText("聊天中产生的语音，请谨慎删除");
        } else if (title == getString(R.string.deep_expression)) {
            requireView().findViewById<TextView>(R.id.deep_clear_tips)
                .setText("聊天中产生的表情，请谨慎删除");
        } else {
            requireView().findViewById<TextView>(R.id.deep_clear_tips)
                .setText("使用过程中下载的文件，请谨慎删除");
        }
    }

    override fun onStart() {
        super.onStart()
        // Only when no load is pending, for example on a later restart, does this restore the list
        // and recount the checked rows.
        if (!isLoad) {
            requireView().findViewById<RecyclerView>(R.id.deep_clear_recyclerview).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.alert_tips_layout).visibility = View.GONE
            setMediaCheckedCount(listItems.count { it.isChecked }, listItems.size)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.deep_clear_select) {
            // The select-all toggle flips the stored state rather than counting rows. After a
            // manual check makes every row checked, the next tap therefore clears all of them.
            allChecked = !allChecked
            requireView().findViewById<ImageView>(R.id.deep_clear_select)
                .setImageResource(if (allChecked) R.drawable.icon_select else R.drawable.icon_unselect)
            setMediaCheckedCount(if (allChecked) listItems.size else 0, listItems.size)
            for (item in listItems) item.isChecked = (allChecked)
            if (adapter != null) adapter!!.notifyDataSetChanged()
        } else if (v.id == R.id.deep_clear_delete) {
            // Records each checked row's index and desc. With rows 0 and 2 checked, two beans are
            // built and the dialog reports 2 files.
            deleteBeans.clear()
            for (i in listItems.indices) {
                if (listItems[i].isChecked) {
                    deleteBeans.add(
                        DeleteBean(
                            i,
                            listItems[i].layoutElementParcelable?.desc
                        )
                    )
                    listItems[i].isChecked = (true)
                }
            }
            isDelete(deleteBeans.size, isDeleteListener)
        }
    }

    /**
     * Shows a confirmation dialog. OK reports true and Cancel reports false to the listener. No
     * cancel listener is set, so dismissing the dialog by other means reports nothing.
     */
    fun isDelete(
        count: Int,
        isDeleteListener: BaseActivity.IsDeleteListener?
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.title_tips)
        builder.setMessage("您选择了" + count + " 个文件，删除后无法恢复，是否确认删除？")
        builder.setPositiveButton(
            R.string.sure
        ) { dialog: DialogInterface?, _ ->
            if (isDeleteListener != null)
                isDeleteListener.isDelete(true)
        }
        builder.setNegativeButton(
            R.string.cancel
        ) { dialog: DialogInterface?, _ ->
            if (isDeleteListener != null)
                isDeleteListener.isDelete(false)
        }
        builder.show()
    }


    /**
     * On confirmation, DeleteTask deletes the files in deleteBeans. The list is updated only in
     * deleteIndex, not in finish.
     */
    private val isDeleteListener: BaseActivity.IsDeleteListener =
        BaseActivity.IsDeleteListener { isDelete ->
            if (isDelete) {
                val task = DeleteTask(requireContext());
                task.setDeleteListener(object : DeleteTask.DeleteListener {
                    override fun finish() {}
                    // Ignores i. It removes every row whose desc equals the path of any bean in
                    // deleteBeans, then clears allChecked and shows 0 of the remaining count.
                    override fun deleteIndex(i: Int) {
                        val iterator = listItems.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            for (deleteBean in deleteBeans) {
                                if (deleteBean.path == item.layoutElementParcelable?.desc) {
                                    iterator.remove()
                                }
                            }
                        }
                        if (adapter != null)
                            adapter!!.notifyDataSetChanged()
                        allChecked = false
                        setMediaCheckedCount(0, listItems.size)
                    }

                });
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteBeans);

            }
        }


    override fun onDetach() {
        super.onDetach()
        // Cancels the load only while it is still running, passing true so its thread may be
        // interrupted.
        if (this.loadFilesListTask != null && this.loadFilesListTask!!.status == AsyncTask.Status.RUNNING)
            if (this.loadFilesListTask != null) this.loadFilesListTask!!.cancel(true)
    }

}
