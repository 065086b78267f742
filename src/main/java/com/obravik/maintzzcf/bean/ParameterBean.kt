package com.obravik.maintzzcf.bean

/**
 * 按 id 操作工单或车辆的请求体
 */
class ParameterBean {
    var id: String? = null
    var equipmentType: String? = null   //1车辆 2设施
}
