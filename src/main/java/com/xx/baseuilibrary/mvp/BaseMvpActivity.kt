/*
 * Gives an activity a presenter that createPresenter builds on first access, and detaches that
 * presenter in onDestroy.
 */
package com.xx.baseuilibrary.mvp

import com.xx.baseuilibrary.mvp.presenter.BaseMvpPresenter

abstract class BaseMvpActivity<M, V : BaseMvpView, P : BaseMvpPresenter<M, V>> : BaseMvpViewActivity() {
    private lateinit var mPresenter: P

    @get:JvmName("presenterValue")
    val presenter: P
        get() {
            if (!::mPresenter.isInitialized) {
                mPresenter = createPresenter()
            }
            // The presenter is attached only when the concrete subclass implements BaseMvpView,
            // and this runs on every read of presenter, not just the first.
            if (this is BaseMvpView) {
                @Suppress("UNCHECKED_CAST")
                mPresenter.attachView(this as V)
            }
            return mPresenter
        }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // Some screens read the presenter in the getter form.
    fun getPresenter(): P = presenter

    protected abstract fun createPresenter(): P
}
