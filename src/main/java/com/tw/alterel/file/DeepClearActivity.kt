/*
 * Builds a tabbed screen with one page per entry in titles: initData fills fragments in titles
 * order, then a SectionsPagerAdapter is built from both arrays, set on the ViewPager, and the
 * TabLayout is linked to that pager. initData has to run before the adapter is constructed,
 * because the adapter receives the fragments list as it stands at that point. Each page receives
 * the same deepClearType taken from the launching intent.
 */
package com.tw.alterel.file

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.qingmang.alterel.R
import com.tw.alterel.MainActivity
import com.tw.alterel.common.base.BaseActivity
import com.tw.alterel.file.adapter.SectionsPagerAdapter
import com.tw.alterel.file.view.DeepClearFragment
import com.tw.alterel.file.view.DeepClearGridFragment

class DeepClearActivity : BaseActivity() {
    /**
     * One entry is added per title, in titles order, for each title whose getInstance call returns
     * a non-null fragment.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles = arrayOf("视频", "图片", "语音", "表情", "文件")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab)
        findViewById<TextView>(R.id.layout_top_title).setText(R.string.deep_clear)
        initData()
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, titles, fragments)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // Starts MainActivity on top of this screen; this activity is not finished here.
        findViewById<ImageButton>(R.id.layout_top_icon).setOnClickListener { startActivity(Intent(this, MainActivity::class.java)) }
    }

    private fun initData() {
        // When the launching intent has no "type" extra, this is -1, and that value is passed
        // unchanged to every page.
        val deepClearType = intent.getIntExtra("type", -1)
        // A title goes to the grid page only if it equals one of the three string resources
        // exactly; every other title, including any that fails to match, gets a DeepClearFragment.
        for (item in titles) {
            // video, picture and expression tabs use the grid layout
            if (item == getString(R.string.deep_video) ||
                item == getString(R.string.deep_picture) ||
                item == getString(R.string.deep_expression)
            ) {
                // getInstance is called on a freshly built instance, and a null result is skipped
                // rather than added.
                val fragment: Fragment? = DeepClearGridFragment().getInstance(item,deepClearType)
                if (fragment != null) {
                    fragments.add(fragment)
                }
            } else {
                val fragment: Fragment? = DeepClearFragment().getInstance(item,deepClearType)
                if (fragment != null) {
                    fragments.add(fragment)
                }
            }
        }
    }


}
