/*
 * Gives a ViewPager pages by indexing a fixed fragment array. The array must be non-null whenever
 * the pager asks for a page or the count, or the !! throws.
 */
package com.dorromex.jzfw.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CustomFragmentPagerAdapter(var mFragments: Array<Fragment>?, var fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = mFragments!![position]

    override fun getCount() = mFragments!!.size
}
