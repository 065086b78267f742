/*
 * Wraps one page of workbench log rows; each row's logType, approvalStatus, maintainType and
 * equipmentType codes are kept as text.
 */
package com.obravik.maintzzcf.bean

/**
 * 工作台维保日志列表（分页）
 */
class MaintListBean {
    var rows: ArrayList<RowsBean>? = null

    /**
     * The codes are strings, so compare them with "1" and not with 1.
     */
    class RowsBean {
        var id: String? = null
        var logType: String? = null         //1保养工单 2代办工单
        var maintainOrderNum: String? = null
        var approvalStatus: String? = null  //同 OrderDetailBean.approvalStatus
        var maintainType: String? = null    //1维修 2保养 3维保
        var equipmentType: String? = null   //1车辆 2设施
        var vehicileLisence: String? = null
        var applyUserName: String? = null
        var createDate: String? = null
    }
}
