/*
 * Base activity that toggles one of four layout children (loading, content, error and
 * network-check) so that one of them is shown while a subclass fetches data. initData looks up the
 * four views by id, throws if any is absent, registers them in mViews and starts in the loading
 * state. Tapping the error view's tv_retry, or anywhere on the network-check view, shows loading
 * again and calls loadData(true). showError sends a failure to the network-check view, to the
 * error view, or to a toast plus loadDataFailure, depending on the exception and on whether the
 * request was a refresh.
 */
package com.xx.baseuilibrary.mvp.load

import android.view.View

import com.xx.baseuilibrary.R
import com.xx.baseuilibrary.mvp.BaseMvpActivity
import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

import java.net.ConnectException

/**
 * ContentView is the type of view_content, so subclasses can use mContentView through its own API
 * without casting.
 */
abstract class BaseMvpLoadActivity<ContentView : View,Data,M,V : BaseMvpLoadView<Data>,P: BaseMvpPresenter<M,V>> : BaseMvpActivity<M,V,P>() {
    private var viewLoading: View? = null
    protected var mContentView: ContentView? = null
    private var viewError: View? = null
    private var viewCheckNet: View? = null
    /**
     * Holds the four state views in a fixed order for showView. onDestroy empties and nulls it, so
     * showView would throw if called after destruction.
     */
    private var mViews: ArrayList<View>? = null

    /**
     * refresh is true for the first load and for every retry. Subclasses decide how a false load
     * differs.
     */
    protected abstract fun loadData(refresh: Boolean)

    override fun initData() {
        initLoadView()
    }

    private fun initLoadView() {
        viewLoading = findViewById(R.id.view_loading)
        mContentView = findViewById(R.id.view_content)
        viewError = findViewById(R.id.view_error)
        viewCheckNet = findViewById(R.id.view_check_net)
        // A missing id aborts here with a clear message instead of failing later inside showView.
        if (viewLoading == null) {
            throw NullPointerException("view_loading没有被设置在布局中")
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

        // Retry switches back to the loading view before reloading, so the stale error is not left
        // on screen while the request runs.
        viewError!!.findViewById<View>(R.id.tv_retry).setOnClickListener(object :
            View.OnClickListener {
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
        showLoading()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (mViews != null) {
            mViews!!.clear()
            mViews = null
        }
    }

    /**
     * Makes the given view VISIBLE and sets every other registered view to GONE. Passing null, or
     * a view that is not in mViews, hides all four.
     */
    protected fun showView(view: View?) {
        for (v in mViews!!) {
            v.setVisibility(if (v == view) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Called only for errors on non-refresh loads that are not treated as connection errors. It is
     * empty here and meant to undo subclass state.
     */
    open fun loadDataFailure() {}

    abstract fun setData(data: Data?)

    fun showLoading() {
        showView(viewLoading)
    }

    fun showContent() {
        showView(mContentView)
    }

    private fun showError() {
        showView(viewError)
    }

    private fun showCheckNet() {
        showView(viewCheckNet)
    }


    /**
     * Example: a ConnectException during load-more (refresh false) still shows the network-check
     * view. Any other load-more error keeps the current content, toasts the message and calls
     * loadDataFailure.
     */
    fun showError(throwable: Throwable, refresh: Boolean) {
        //网络连接错误
        if (throwable is ConnectException || throwable.message == "与网络断开连接") {
            showCheckNet()
        } else if (refresh) {
            showError()
        } else {
            showToast(throwable.message)
            loadDataFailure()
        }
    }

}
