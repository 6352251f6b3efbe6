/*
 * Presenter base that is also a main-thread coroutine scope, so coroutines a presenter launches
 * are tied to its view's attach lifetime.
 */
package com.xh.daily.baseview

import com.xh.component.base.LogManager
import com.xh.xhcore.common.base.XhBasePresenter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class BasePresenter<V : IBaseActView> : XhBasePresenter<V>(), CoroutineScope by MainScope() {

    protected fun writeLog(logFile: String, content: String) {
        LogManager.instance.write(logFile, content)
    }

    /**
     * Cancels the scope after the parent detach runs; coroutines launched here afterwards start
     * already cancelled.
     */
    override fun detach() {
        super.detach()
        // 取消协程
        cancel(
            cause = CancellationException("BasePresenter 取消MainScope")
        )
    }
}
