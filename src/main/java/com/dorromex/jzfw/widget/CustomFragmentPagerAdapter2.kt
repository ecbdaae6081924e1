package com.dorromex.jzfw.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CustomFragmentPagerAdapter2(var titles: Array<String>?, var mFragments: Array<Fragment>?, var fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = mFragments!![position]

    override fun getCount() = mFragments!!.size

    /**
     * Item ids come from title hashes, so equal titles share an id; without titles every id is 0.
     */
    override fun getItemId(position: Int): Long = titles?.get(position)?.hashCode()?.toLong() ?: 0
}
