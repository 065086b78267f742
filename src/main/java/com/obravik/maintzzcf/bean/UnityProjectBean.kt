/*
 * One project entry, Serializable so it can be passed whole in an Intent or Bundle. Its price,
 * workHour and workHourPrice are text and must be parsed before any sum.
 */
package com.obravik.maintzzcf.bean

import java.io.Serializable

/**
 * 项目（工时）条目：侧滑分组、侧滑项目与工单的保养/维修项目共用
 */
class UnityProjectBean : Serializable {
    var id: String? = null
    var typeName: String? = null
    var haveChild: String? = null       //分组：1有下级 0无下级
    var platformType: String? = null    //0平台 1自建
    var price: String? = null           //单价
    var workHour: String? = null        //工时
    var workHourPrice: String? = null   //工时费
    var check = false                   //侧滑列表中是否选中
}
