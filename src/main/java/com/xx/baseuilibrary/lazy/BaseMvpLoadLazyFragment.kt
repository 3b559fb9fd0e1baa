/*
 * Defers a screen's first data load until its view exists and it is visible to the user. Both
 * onViewCreated and setUserVisibleHint record their flag and then call startLazyLoad, so whichever
 * of the two arrives second triggers lazyLoad.
 */
package com.xx.baseuilibrary.lazy

import android.os.Bundle
import android.view.View

import com.xx.baseuilibrary.mvp.load.BaseMvpLoadFragment
import com.xx.baseuilibrary.mvp.load.BaseMvpLoadView
import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

/**
 * Fragment懒加载
 */
abstract class BaseMvpLoadLazyFragment<ContentView : View, Data, M, V : BaseMvpLoadView<Data>, P : BaseMvpPresenter<M, V>>
    : BaseMvpLoadFragment<ContentView, Data, M, V, P>() {
    private var isViewCreated: Boolean = false
    private var isUIVisible: Boolean = false

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        this.isViewCreated = true
        startLazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUIVisible = isVisibleToUser
        startLazyLoad()
    }

    private fun startLazyLoad() {
        if (isViewCreated && isUIVisible) {
            lazyLoad()
            // Clearing this makes lazyLoad run once per created view. Later visibility changes do
            // nothing until onViewCreated sets the flag again.
            isViewCreated = false
        }
    }

    /**
     * 懒加载
     */
    abstract fun lazyLoad()
}
