// Stand-in for the core library's DataCollectionUtil: event records are logged, nothing is uploaded.
package com.xh.xhcore.common.statistic

import android.util.Log

object DataCollectionUtil {
    @JvmStatic
    fun setBury(eventType: Int, data: String?) {
        Log.d("DataCollection", "$eventType $data")
    }

    @JvmStatic
    fun dumpBury() {
    }
}
