/*
 * Shows document files in five tabs, with one PlaceholderFragment per entry of titles, placed in a
 * ViewPager through SectionsPagerAdapter and mirrored by a TabLayout. After the pager is set up,
 * LoadDocumentTask runs on the thread pool. Its result map is keyed by title, and each fragment
 * receives the list stored under its own title. onDestroy detaches and cancels a load that is
 * still running.
 */
package com.tw.alterel.file

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.common.bean.FolderBean
import com.tw.alterel.file.adapter.SectionsPagerAdapter
import com.tw.alterel.file.view.PlaceholderFragment

import java.util.LinkedHashMap

class TabActivity : BaseActivity() {

    /**
     * The order sets the tab order, and each string is also the key looked up in the loaded map;
     * fragments[i] always belongs to titles[i].
     */
    private val titles = arrayOf("DOC", "PDF", "PPT", "XLS", "TXT")

    var fragments: MutableList<PlaceholderFragment> = mutableListOf()

    private var loadDocumentTask: LoadDocumentTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.manager_file)
        for (title in titles) {
            fragments.add(PlaceholderFragment(title))
        }
        // The same titles array and fragment list are passed in, so tab labels and pages line up
        // by index.
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, titles, fragments)
        findViewById<ViewPager>(R.id.view_pager).adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        initData()
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun initData() {
        loadDocumentTask = LoadDocumentTask(this).apply {
            setLoadDocumentListener(object : LoadDocumentTask.LoadDocumentListener {
                override fun onAsyncTaskFinished(results: LinkedHashMap<String, MutableList<FolderBean>>) {
                    for (i in titles.indices) {
                        // If the map has no entry for a title, the lookup yields null and that
                        // fragment's setData receives null.
                        fragments[i].setData(results[titles[i]])
                    }
                }
            })
        }
        loadDocumentTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A task that has already finished or has not started is left alone; only a running load
        // is detached and cancelled.
        if (loadDocumentTask != null && loadDocumentTask!!.status == AsyncTask.Status.RUNNING) {
            loadDocumentTask?.removeListener()
            loadDocumentTask?.cancel(true)
        }
    }
}
