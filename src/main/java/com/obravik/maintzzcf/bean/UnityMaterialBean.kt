/*
 * One material entry, used by the slide lists and by a work order's material lists. It is
 * Serializable, so it can be passed whole in an Intent or a Bundle.
 */
package com.obravik.maintzzcf.bean

import java.io.Serializable

/**
 * 耗材条目：侧滑分组、侧滑耗材与工单的保养/维修耗材共用
 */
class UnityMaterialBean : Serializable {
    var id: String? = null
    var materialTypeName: String? = null    //分组名称
    var materialName: String? = null
    var materialBrand: String? = null
    var materialSpecification: String? = null   //型号
    var platformType: String? = null        //0平台 1自建
    var materialQuantity: String? = null    //数量
    var singlePrice: String? = null         //单价
    var check = false                       //侧滑列表中是否选中
}
