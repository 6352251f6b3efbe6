// Stand-in for the question-type library's QTUtils: empty checks and the debug flag.
package com.xh.questiontype.utils

import android.util.SparseArray

object QTUtils {
    @JvmField
    var IS_DEBUG = false

    fun isListEmpty(list: List<*>?) = list.isNullOrEmpty()

    fun isListNotEmpty(list: List<*>?) = !list.isNullOrEmpty()

    fun isSparseEmpty(sparse: SparseArray<*>?) = sparse == null || sparse.size() == 0

    fun isSparseNotEmpty(sparse: SparseArray<*>?) = !isSparseEmpty(sparse)
}
