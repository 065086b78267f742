/*
 * Wraps the consumables search result as a nullable list of shared material entries.
 */
package com.obravik.maintzzcf.bean

/**
 * 耗材查询结果
 */
class MaintConsumableBean {
    var rows: ArrayList<UnityMaterialBean>? = null
}
