package com.obravik.maintzzcf.utils

import android.os.SystemClock

/**
 * 防止重复点击
 */
object NoDoubleClickUtils {
    private const val SPACE_TIME = 500L

    /**
     * Starts one interval back, so the first click is never taken as a double click.
     */
    private var lastClickTime = -SPACE_TIME

    /**
     * True when this click comes within SPACE_TIME ms of the previous one. Every call counts as a
     * click, so a burst of taps lets only the first through. A clock that went back (a reset
     * elapsedRealtime) is not a double click.
     */
    @JvmStatic
    fun isDoubleClick(): Boolean {
        val time = SystemClock.elapsedRealtime()
        val isDouble = time - lastClickTime in 0 until SPACE_TIME
        lastClickTime = time
        return isDouble
    }
}
