/*
 * Groups and materials both arrive as UnityMaterialBean rows in one list.
 */
package com.obravik.maintzzcf.bean

/**
 * 侧滑耗材分组/耗材列表
 */
class SlideMaterialBean {
    var rows: ArrayList<UnityMaterialBean>? = null
}
