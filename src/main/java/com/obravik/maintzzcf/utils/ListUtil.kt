package com.obravik.maintzzcf.utils

/**
 * 集合工具
 */
object ListUtil {

    /**
     * A new ArrayList holding the same items, so adding or removing entries leaves the source list
     * as it was. A null source gives an empty list. The items themselves are shared.
     */
    fun <T> copy(list: List<T>?): ArrayList<T> {
        return if (list == null) ArrayList() else ArrayList(list)
    }
}
