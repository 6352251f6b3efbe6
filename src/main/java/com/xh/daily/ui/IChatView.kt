/*
 * Marker view contract for chat that adds no methods to the base activity view.
 */
package com.xh.daily.ui

import com.xh.daily.baseview.IBaseActView

interface IChatView : IBaseActView
