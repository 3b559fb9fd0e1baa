/*
 * Feeds a ViewPager with a fixed list of fragments and a parallel list of titles, and builds
 * custom tab views from those titles. Both lists are read by index, so titleList needs at least as
 * many entries as fragmentList, or getPageTitle and the tab builders fail for the later pages. The
 * four tab builders each inflate a fresh item_tab_layout and differ only in whether iv_tab_red is
 * shown and whether the indicator view is styled.
 */
package com.en.libcommon.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.en.libcommon.R

class ViewPagerCommonAdapter(
        fm: FragmentManager,
        val titleList: ArrayList<String>,
        val fragmentList: ArrayList<Fragment>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }

    /**
     * Does not call the superclass, so pages scrolled out of range are not removed or saved by the
     * state adapter.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }

    fun setPageTitle(position: Int, title: String) {
        // Out-of-range positions are ignored: with three titles only 0 to 2 are written, and 3 or
        // -1 leave both the list and the pager untouched.
        if (position in 0..(titleList.size -1)){
            this.titleList[position] = title
            notifyDataSetChanged()
        }
    }

    /**
     * Shows iv_tab_red and sets the title text, color and size; textSize goes to
     * TextView.textSize, which reads it as scaled pixels.
     */
    fun getUnRedTabView(context: Context, position: Int,textColor:Int,textSize:Float): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tvTabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        val ivTabRed = view.findViewById<TextView>(R.id.iv_tab_red)
        ivTabRed.visibility = View.VISIBLE
        tvTabTitle.text = titleList[position]
        tvTabTitle.setTextColor(textColor)
        tvTabTitle.textSize = textSize
        return view
    }

    /**
     * Same as the four-argument form, plus indicatorColor is used as a background resource id and
     * indicatorVisibility as a View visibility constant.
     */
    fun getUnRedTabView(context: Context, position: Int,textColor:Int,textSize:Float,indicatorColor:Int,indicatorVisibility:Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tvTabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        val indicatorView = view.findViewById<View>(R.id.tab_item_indicator)
        val ivTabRed = view.findViewById<TextView>(R.id.iv_tab_red)
        ivTabRed.visibility = View.VISIBLE
        indicatorView.visibility = indicatorVisibility
        indicatorView.setBackgroundResource(indicatorColor)
        tvTabTitle.text = titleList[position]
        tvTabTitle.setTextColor(textColor)
        tvTabTitle.textSize = textSize
        return view
    }

    /**
     * Like getUnRedTabView, but hides iv_tab_red with GONE, so it takes no space in the tab.
     */
    fun getRedTabView(context: Context, position: Int,textColor:Int,textSize:Float): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tvTabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        val ivTabRed = view.findViewById<TextView>(R.id.iv_tab_red)
        ivTabRed.visibility = View.GONE
        tvTabTitle.text = titleList[position]
        tvTabTitle.setTextColor(textColor)
        tvTabTitle.textSize = textSize
        return view
    }

    fun getRedTabView(context: Context, position: Int,textColor:Int,textSize:Float,indicatorColor:Int,indicatorVisibility:Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_layout, null)
        val tvTabTitle = view.findViewById<TextView>(R.id.tv_tab_title)
        val indicatorView = view.findViewById<View>(R.id.tab_item_indicator)
        val ivTabRed = view.findViewById<TextView>(R.id.iv_tab_red)
        ivTabRed.visibility = View.GONE
        indicatorView.visibility = indicatorVisibility
        indicatorView.setBackgroundResource(indicatorColor)
        tvTabTitle.text = titleList[position]
        tvTabTitle.setTextColor(textColor)
        tvTabTitle.textSize = textSize
        return view
    }
}
