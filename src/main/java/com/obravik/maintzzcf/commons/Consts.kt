/*
 * Holds one app-wide debug switch that enables logging.
 */
package com.obravik.maintzzcf.commons

object Consts {
    /**
     * 调试模式(可以打印日志)
     */
    var DEBUG = true
        /**
         * Only Consts itself can change DEBUG; everything else reads it.
         */
        private set
}
