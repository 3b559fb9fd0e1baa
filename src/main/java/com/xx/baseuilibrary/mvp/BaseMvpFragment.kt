/*
 * Fragment counterpart of the activity base: createPresenter builds the presenter on first read,
 * the presenter is attached when the fragment is a BaseMvpView, and it is detached in onDestroy.
 */
package com.xx.baseuilibrary.mvp

import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

abstract class BaseMvpFragment<M, V : BaseMvpView, P : BaseMvpPresenter<M, V>> : BaseMvpViewFragment() {
    private lateinit var mPresenter: P

    @get:JvmName("presenterValue")
    protected val presenter: P
        get() {
            if (!::mPresenter.isInitialized) {
                mPresenter = createPresenter()
            }
            if (this is BaseMvpView) {
                @Suppress("UNCHECKED_CAST")
                mPresenter.attachView(this as V)
            }
            return mPresenter
        }

    override fun onDestroy() {
        super.onDestroy()
        // If nothing read presenter earlier, reading it here calls createPresenter first, then
        // detaches the result.
        presenter.detachView()
    }

    // Some screens read the presenter in the getter form.
    protected fun getPresenter(): P = presenter

    protected abstract fun createPresenter(): P
}
