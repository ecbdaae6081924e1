package com.dorromex.jzfw.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CustomFragmentPagerAdapter2(var titles: Array<String>?, var mFragments: Array<Fragment>?, var fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = mFragments!![position]

    override fun getCount() = mFragments!!.size

    /**
     * Item ids join the title's hash (upper half) and the position (lower half), so each page has
     * its own id, with equal titles or without titles too.
     */
    override fun getItemId(position: Int): Long = ((titles?.get(position)?.hashCode()?.toLong() ?: 0L) shl 32) or position.toLong()
}
