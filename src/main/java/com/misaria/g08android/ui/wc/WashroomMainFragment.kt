package com.misaria.g08android.ui.wc

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.misaria.g08android.R
import com.misaria.g08android.ui.MainActivity
import com.misaria.g08android.utils.MANServiceUtils
import com.misaria.g08android.widget.ChildViewPager
import com.en.libcommon.adapter.ViewPagerCommonAdapter
import com.en.libcommon.sp.SpConstant
import com.xx.baseuilibrary.mvp.BaseMvpViewFragment

/**
 * Hosts two tabs: position 0 shows all records, position 1 the user's own records.
 */
class WashroomMainFragment : BaseMvpViewFragment() {

    private val mFragmentList by lazy {
        // The pager adapter adds both (an uncommitted replace into appBarLayout had already fixed their container).
        val allFragment = AllListFragment()
        val mineFragment = MineListFragment()

        // Order must match mTitleList; the tab listeners treat position 0 as all records and the
        // rest as the user's own.
        arrayListOf<Fragment>(allFragment, mineFragment)
    }
    private val mTitleList by lazy {
        arrayListOf("全部记录", "我的记录")
    }
    private var mAdapter: ViewPagerCommonAdapter? = null

    override fun getFragmentLayoutId() = R.layout.fragment_wc_main

    override fun initView(view: View) {
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).setTabIndicatorFullWidth(false)
        mAdapter = ViewPagerCommonAdapter(childFragmentManager, mTitleList, mFragmentList)
        getView()!!.findViewById<ChildViewPager>(R.id.viewPager).adapter = mAdapter
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(getView()!!.findViewById<ChildViewPager>(R.id.viewPager))

        getView()!!.findViewById<ChildViewPager>(R.id.viewPager).currentItem = 0
        // Only tab 0 gets the app_btn_bg indicator, matching currentItem 0 as the initial
        // selection.
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.customView = mAdapter?.getRedTabView(mContext, 0, ContextCompat.getColor(mContext, R.color.color333), 15f, R.drawable.app_btn_bg, 0)
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.customView = mAdapter?.getRedTabView(mContext, 1, ContextCompat.getColor(mContext, R.color.color333), 15f)
    }

    override fun initData() {
        // Syncs the red dot on the user's tab with SpConstant.isNewDataMine when the screen first
        // loads.
        refreshWCNotify()
    }

    override fun initEvent(view: View) {
        getView()!!.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab?.position == 0){
                    val fragment = mFragmentList[0] as AllListFragment
                    fragment.scrollTotoTop()
                    //点击全部标签的埋点
                    MANServiceUtils.send("2_no_feedback_click", 0, "Main", null)
                } else {
                    val fragment = mFragmentList[1] as MineListFragment
                    fragment.scrollTotoTop()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.tab_item_indicator)?.visibility = View.INVISIBLE
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting a tab clears its red dot and shows its indicator; onTabUnselected
                // hides the indicator again.
                tab?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.visibility = View.GONE
                tab?.customView?.findViewById<View>(R.id.tab_item_indicator)?.visibility = View.VISIBLE
                tab?.customView?.findViewById<View>(R.id.tab_item_indicator)?.setBackgroundResource(R.drawable.app_btn_bg)

                // The all-records fragment is looked up on every selection because its popup
                // should show only while tab 0 is current.
                val allFragment = mFragmentList[0] as AllListFragment
                if (tab?.position == 0){
                    allFragment.setShow(true)
                    allFragment.setSelsect(true)
                    allFragment.showPopupWindow(true)
                    //点击全部标签的埋点
                    MANServiceUtils.send("2_no_feedback_view", 0, "Main", null)
                } else {
                    allFragment.setShow(false)
                    allFragment.setSelsect(false)
                    allFragment.showPopupWindow(false)
                    //点击我的标签的埋点
                    MANServiceUtils.send("2_my_record_view", 0, "Main", null)
                }
            }
        })
    }

    /**
     * 隐藏新数据提示框
     */
    fun dismissHintDialog(dismiss: Boolean){
        val allFragment = mFragmentList[0] as AllListFragment
        // True hides the new-data hint; false shows it again.
        when (dismiss) {
            true -> {
                allFragment.setShow(false)
                allFragment.showPopupWindow(false)
            }
            false -> {
                allFragment.setShow(true)
                allFragment.showPopupWindow(true)
            }
        }
    }

    fun refreshWCNotify(){
        val tab = view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)
        // MineListFragment clears this flag when it becomes visible, so the dot reflects only
        // records not yet viewed.
        if (SpConstant.isNewDataMine){
            tab?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.visibility = View.VISIBLE
        } else {
            tab?.customView?.findViewById<TextView>(R.id.iv_tab_red)?.visibility = View.GONE
        }
    }

    /**
     * Assumes the hosting activity is MainActivity; any other host throws ClassCastException.
     */
    fun showTopNotify(){
        (activity as MainActivity)?.refreshWCNotify()
    }

}
