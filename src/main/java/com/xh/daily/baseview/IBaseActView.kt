/*
 * View contract adding an event-bus opt-in flag and a nullable Context.
 */
package com.xh.daily.baseview

import android.content.Context

interface IBaseActView : IBaseProgressLoadingView {
    fun useEventBus(): Boolean
    fun getContext(): Context?
}
