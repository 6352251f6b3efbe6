// Stand-in for the core library's XhBaseActivity: content view from getLayoutResId(), presenter from initPresenter() attached to this view, then initView(); detached on destroy.
package com.xh.xhcore.common.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class XhBaseActivity<V : IBaseView, P : XhBasePresenter<V>> : AppCompatActivity() {
    lateinit var presenter: P

    abstract fun getLayoutResId(): Int

    abstract fun initPresenter(): P

    abstract fun initView()

    /** Whether this screen is the one the launcher starts (the manifest's MAIN/LAUNCHER activity). */
    protected fun isLauncherActivity(): Boolean =
        packageManager.getLaunchIntentForPackage(packageName)?.component?.className == javaClass.name

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        presenter = initPresenter()
        presenter.attach(this as V)
        initView()
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.detach()
        super.onDestroy()
    }
}
