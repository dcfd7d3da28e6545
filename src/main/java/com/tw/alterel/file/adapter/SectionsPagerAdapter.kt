/*
 * Pages through a fixed list of fragments and takes each title from titles at the same index, so
 * titles needs at least as many entries as mFragments. A null list gives a count of 0, and pages
 * stay attached because destroyItem is empty.
 */
package com.tw.alterel.file.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SectionsPagerAdapter(
    fm: FragmentManager,
    private val titles: Array<String>,
    private val mFragments: List<Fragment>?
) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        mFragments?.let {
            return mFragments[position]
        }
        return Fragment()
    }

    override fun getCount(): Int {
        return mFragments?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Does not call super, so pages are never detached
    }
}
