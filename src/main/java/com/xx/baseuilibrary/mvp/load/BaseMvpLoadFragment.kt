/*
 * Fragment counterpart of the loading activity, with the same four-state switching between
 * loading, content, error and network-check views. Here the views are looked up under the root
 * view handed to initView, not in the whole window. The state list is released in onDestroyView,
 * so the views are rebuilt each time the fragment's view is recreated. Retry taps and showError
 * follow the same paths as in the activity. Subclasses must also provide toTop.
 */
package com.xx.baseuilibrary.mvp.load

import android.view.View

import com.xx.baseuilibrary.R
import com.xx.baseuilibrary.mvp.BaseMvpFragment
import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

import java.net.ConnectException

/**
 * 描述　:带加载view的fragment
 */
abstract class BaseMvpLoadFragment<ContentView : View,Data,M,V : BaseMvpLoadView<Data>,P: BaseMvpPresenter<M,V>> : BaseMvpFragment<M,V,P>() {
    /**
     * The setter is private, so only initLoadView assigns it. Subclasses read it as their typed
     * content view.
     */
    protected var mContentView: ContentView? = null
        private set
    private var viewLoading: View? = null
    private var viewError: View? = null
    private var viewCheckNet: View? = null
    private var mViews: ArrayList<View>? = null

    /**
     * view is the fragment's root view, and all four lookups are scoped to it.
     */
    override fun initView(view:View) {
        initLoadView(view!!)
    }
    private fun initLoadView(view: View) {
        viewLoading = view.findViewById(R.id.view_loading)
        mContentView = view.findViewById<View>(R.id.view_content) as ContentView
        viewError = view.findViewById(R.id.view_error)
        viewCheckNet = view.findViewById(R.id.view_check_net)
        if (viewLoading == null) {
            throw NullPointerException("viewLoading没有被设置在布局中")
        }
        if (mContentView == null) {
            throw NullPointerException("view_content没有被设置在布局中")
        }
        if (viewError == null) {
            throw NullPointerException("view_error没有被设置在布局中")
        }
        if (viewCheckNet == null) {
            throw NullPointerException("view_check_net没有被设置在布局中")
        }
        mViews = ArrayList()
        mViews!!.add(viewLoading!!)
        mViews!!.add(mContentView!!)
        mViews!!.add(viewError!!)
        mViews!!.add(viewCheckNet!!)
        viewError!!.findViewById<View>(R.id.tv_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showLoading()
                loadData(true)
            }
        })
        viewCheckNet!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showLoading()
                loadData(true)
            }
        })
        // Every newly created view starts in the loading state until setData or showError changes
        // it.
        showLoading()
    }

    /**
     * Clearing here ties mViews to the current view's lifetime. showView must not run between
     * onDestroyView and the next initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mViews != null) {
            mViews!!.clear()
            mViews = null
        }
    }

     /**
      * Shows only the matching view and sets all the others to GONE. A null or unregistered view
      * hides everything.
      */
     protected fun showView(view: View?) {
        for (v in mViews!!) {
            v.setVisibility(if (v == view) View.VISIBLE else View.GONE)
        }
    }

    abstract fun setData(data: Data?)

    fun showLoading() {
        showView(viewLoading)
    }

    protected fun showContent() {
        showView(mContentView)
    }

    private fun showError() {
        showView(viewError)
    }

    private fun showCheckNet() {
        showView(viewCheckNet)
    }


    /**
     * Abstract here and not called within this class. Every subclass must implement it.
     */
    protected abstract fun toTop()


    open fun loadDataFailure() {}


    protected abstract fun loadData(refresh: Boolean)


    /**
     * The message text compared here differs from the one the activity checks, so each base class
     * treats a different message as a disconnection.
     */
    fun showError(throwable: Throwable, refresh: Boolean) {
        //网络连接错误
        if (throwable is ConnectException || throwable.message == "网络错误") {
            showCheckNet()
        } else if (refresh) {
            showError()
        } else {
            showToast(throwable.message)
            loadDataFailure()
        }
    }


}
