// Stand-in for the core library's IBaseView: the MVP view contract.
package com.xh.xhcore.common.base

interface IBaseView {
    fun showProgress(vararg contents: String)

    fun hideProgress()

    fun showToast(content: String?)

    fun requestFailed(vararg content: String)
}
