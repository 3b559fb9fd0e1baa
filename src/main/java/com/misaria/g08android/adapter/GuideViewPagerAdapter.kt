/*
 * Serves a fixed list of guide fragments to a pager, where page n is list[n] and the page count is
 * the list size.
 */
package com.misaria.g08android.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class GuideViewPagerAdapter(fm: FragmentManager?,var list:List<Fragment>) : FragmentPagerAdapter(fm){
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }
}
