/*
 * Throttles repeated actions: canDo returns true and stamps the current time only when more than
 * the interval has passed since the last stamp.
 */
package com.xh.daily.helper

import java.util.concurrent.TimeUnit

/**
 * @description : 时间间隔帮助类
 */

class TimeIntervalHelper @JvmOverloads constructor(
    initialTime: Long = 1,
    unit: TimeUnit = TimeUnit.SECONDS
) {

    private var lastTime: Long = 0

    private val intervalTime:Long

    init {
        intervalTime = unit.toMillis(initialTime)
    }

    fun canDo(): Boolean {
        val curTime = System.currentTimeMillis()
        val time = curTime - lastTime
        // A negative gap also passes; with the default 1000 ms, a call exactly 1000 ms later still
        // returns false.
        return if (time < 0 || time > intervalTime) {
            lastTime = curTime
            true
        } else false
    }

    fun reset() {
        setLastTime(0)
    }

    fun skipFirst() {
        setLastTime(System.currentTimeMillis())
    }

    fun setLastTime(lastTime: Long) {
        this.lastTime = lastTime
    }
}
