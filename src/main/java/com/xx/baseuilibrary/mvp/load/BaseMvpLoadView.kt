/*
 * View contract for loaded results: it receives the data, or a failure together with whether the
 * request was a refresh.
 */
package com.xx.baseuilibrary.mvp.load

import com.xx.baseuilibrary.mvp.BaseMvpView

interface BaseMvpLoadView<in Data> : BaseMvpView {
    /**
     * 设置数据
     */
    fun setData(data: Data?)

    /**
     * 请求失败
     */
    fun showError(throwable: Throwable, refresh: Boolean)
}
