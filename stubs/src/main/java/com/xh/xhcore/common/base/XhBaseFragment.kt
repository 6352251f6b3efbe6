// Stand-in for the core library's XhBaseFragment: view from getLayoutResId(), presenter from initPresenter() attached to this view, then initView(); detached on destroy.
package com.xh.xhcore.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class XhBaseFragment<V : IBaseView, P : XhBasePresenter<V>> : Fragment() {
    lateinit var presenter: P

    abstract fun getLayoutResId(): Int

    abstract fun initPresenter(): P

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = initPresenter()
        presenter.attach(this as V)
        initView()
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.detach()
        super.onDestroy()
    }
}
