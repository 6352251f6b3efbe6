// Stand-in for the core library's XhBasePresenter: holds the attached view as mView.
package com.xh.xhcore.common.base

open class XhBasePresenter<V : IBaseView> {
    var mView: V? = null

    open fun attach(view: V) {
        mView = view
    }

    open fun detach() {
        mView = null
    }
}
