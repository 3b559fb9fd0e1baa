/*
 * Base presenter that holds its view through a WeakReference and creates its model lazily. getView
 * returns nothing until attachView runs, and returns null again after detachView. getModel calls
 * createModel on first use and caches the result. The loading flag is only stored here for callers
 * to read and set.
 */
package com.xx.baseuilibrary.mvp.presenter

import com.xx.baseuilibrary.mvp.BaseMvpView
import java.lang.ref.WeakReference

/**
 * describe: mvp模式的presenter基类
 */
abstract class BaseMvpPresenter<M, V : BaseMvpView> {

    private var model: M? = null

    private var isLoading: Boolean? = false

    private var vWeakReference: WeakReference<V>? = null

    fun isLoading(): Boolean? {
        return isLoading
    }

    fun setLoading(loading: Boolean?) {
        isLoading = loading
    }

    /**
     * 关联视图
     */
    open fun attachView(view: V) {
        vWeakReference = WeakReference(view)
    }

    /**
     * 取消关联
     */
    open fun detachView() {
        if (vWeakReference != null) {
            vWeakReference!!.clear()
            vWeakReference = null
        }
    }

    protected abstract fun createModel(): M

    /**
     * 获取view
     */
    protected fun getView(): V? {
        // Returns null before attach, after detach, or once the view has been garbage-collected,
        // so callers must null-check.
        return if (vWeakReference == null) null else vWeakReference!!.get()
    }

    /**
     * 获取model
     */
    protected fun getModel(): M {
        if (model == null) {
            model = createModel() //懒加载
        }
        return model!!
    }

}
