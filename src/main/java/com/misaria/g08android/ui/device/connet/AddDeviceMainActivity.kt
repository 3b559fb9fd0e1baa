/*
 * Hosts two fragments in one container and switches between them from a bottom bar. The selected
 * position, mCurrentIndex, picks a tag from mTags. showFragment uses that tag to find or create
 * the fragment, adds it once under the tag and hides every other fragment. On a tab change the
 * listener also calls staBarcode and statrDiscovery on whichever fragments the manager already
 * holds, so only the shown tab's work runs. The index is kept across recreation by
 * onSaveInstanceState, and initView then removes the restored fragments before showing the saved
 * tab again.
 */
package com.misaria.g08android.ui.device.connet

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.misaria.g08android.R
import com.misaria.g08android.ui.device.connet.bluetooth.BluetoothListFragment
import com.misaria.g08android.utils.MANServiceUtils
import com.xx.baseuilibrary.mvp.BaseMvpViewActivity
import com.xx.baseuilibrary.view.bottombar.BottomBarItem
import com.xx.baseuilibrary.view.bottombar.BottomBarLayout

class AddDeviceMainActivity : BaseMvpViewActivity() {
    /**
     * Each tag is both a key in fragments and a FragmentManager tag, and its place in mTags must
     * match the bottom bar position: 0 is INDEX_BLU, 1 is INDEX_SAO.
     */
    private val INDEX_BLU = "INDEX_BLU"
    private val INDEX_SAO = "INDEX_SAO"
    /**
     * Holds only the fragments this instance created; it is not saved, so it starts empty after
     * recreation.
     */
    private val fragments = HashMap<String, Fragment>()
    private val mTags: ArrayList<String> by lazy {
        arrayListOf(INDEX_BLU, INDEX_SAO)
    }
    /**
     * Indexes mTags, so it must stay 0 or 1.
     */
    private var mCurrentIndex:Int = 0
    /**
     * Filled by tag lookup in the listener, and stays null until that fragment has been added.
     */
    private var sqrFragment: ScanQRCodeFragment?=null
    private var bluFragment: BluetoothListFragment?=null
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_add_device
    }

    override fun initData() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentIndex", mCurrentIndex)
    }

    override fun initView() {
        super.initView()
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        // On recreation, fragments restored under these tags are removed, so showFragment builds
        // fresh ones into the empty cache, and the saved tab is read back.
        if (mSavedInstanceState != null) {
            removeAllFragments()
            mCurrentIndex = mSavedInstanceState!!.getInt("currentIndex")
        }
        // Keeps the highlighted tab in step with the restored index.
        findViewById<BottomBarLayout>(R.id.bbl).updateTabState(mCurrentIndex)
        showFragment()
    }

    override fun initEvent() {
        findViewById<BottomBarLayout>(R.id.bbl).setOnItemSelectedListener(object :BottomBarLayout.OnItemSelectedListener{
            override fun onItemSelected(bottomBarItem: BottomBarItem?, previousPosition: Int, currentPosition: Int): Boolean {
            mCurrentIndex = currentPosition
                // showFragment only registers fragments with the manager, so they are fetched from
                // there by tag; a tab never shown yet stays null, and its call below is skipped by
                // ?.
                if (sqrFragment==null){
                    if (supportFragmentManager.findFragmentByTag(INDEX_SAO) != null){
                        sqrFragment = supportFragmentManager.findFragmentByTag(INDEX_SAO) as ScanQRCodeFragment
                    }
                }
                if (bluFragment==null){
                    if (supportFragmentManager.findFragmentByTag(INDEX_BLU) != null){
                        bluFragment = supportFragmentManager.findFragmentByTag(INDEX_BLU) as BluetoothListFragment
                    }
                }
                // Selecting position 1 starts staBarcode and stops discovery; any other position
                // sends an event through MANServiceUtils and does the reverse.
                if (mCurrentIndex==1){
                    sqrFragment?.staBarcode(isStart = true)
                    bluFragment?.statrDiscovery(isStart = false)
                }else{
                    MANServiceUtils.send("10-Bluetooth scan-view",0,"AddDevice",null)
                    sqrFragment?.staBarcode(isStart = false)
                    bluFragment?.statrDiscovery(isStart = true)
                }
                showFragment()
                return true
            }

        })
    }
    /**
     * 显示fragment
     */
    private fun showFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // For example, index 1 gives tag INDEX_SAO; if the cache has no entry, a new
        // ScanQRCodeFragment is created and stored.
        var fragment: Fragment? = fragments[mTags[mCurrentIndex]]
        if (fragment == null) {
            when (mTags[mCurrentIndex]) {
                INDEX_BLU -> fragment = BluetoothListFragment()
                INDEX_SAO ->  fragment = ScanQRCodeFragment()

            }
            fragments[mTags[mCurrentIndex]] = fragment!!
        }
        // Flushes pending transactions, such as the removal from removeAllFragments, so the checks
        // below see the current fragment list.
        supportFragmentManager.executePendingTransactions()
        // Adds only if the manager knows the fragment neither by instance nor by tag, so repeated
        // switches never add a second copy.
        if (!supportFragmentManager.fragments.contains(fragment!!)
                && !fragment!!.isAdded
                && supportFragmentManager.findFragmentByTag(mTags[mCurrentIndex]) == null) {
            try {
                transaction.add(R.id.fl_content, fragment!!, mTags[mCurrentIndex])
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
        // Hides every fragment, the target included; the show below undoes that for the target in
        // the same transaction.
        if (supportFragmentManager.fragments.size != 0) {
            for (i in 0 until supportFragmentManager.fragments.size) {
                transaction.hide(supportFragmentManager.fragments[i])
            }
        }
        // commitAllowingStateLoss lets the switch go through even after state was saved, but such
        // a change can be lost on restore.
        transaction.show(fragment!!).commitAllowingStateLoss()
    }

    /**
     * 删除所有的fragment
     */
    private fun removeAllFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        // Looks fragments up by tag because the cache is empty after recreation.
        for (i in mTags) {
            val fmt = supportFragmentManager.findFragmentByTag(i)
            if (fmt != null) {
                transaction.remove(fmt)
            }
        }
        transaction.commit()
    }

}
