/*
 * Wraps Log.e behind the Consts.DEBUG flag, so with the flag off a call writes nothing.
 */
package com.obravik.maintzzcf.utils

import android.util.Log
import com.obravik.maintzzcf.commons.Consts

/**
 * 日志工具：只在 Consts.DEBUG 时打印
 */
object MLog {

    fun e(tag: String, msg: String) {
        if (Consts.DEBUG) {
            Log.e(tag, msg)
        }
    }
}
