/*
 * Wraps one list of maintenance log rows for a vehicle or facility, and rows stays null until it
 * is filled.
 */
package com.obravik.maintzzcf.bean

/**
 * 车辆/设施的历史维保日志
 */
class HistoryRepairBean {
    var rows: ArrayList<RowsBean>? = null

    /**
     * One log entry; mileage and fee stay as text.
     */
    class RowsBean {
        var maintainOrderNum: String? = null
        var maintainType: String? = null    //1维修 2保养 3维保
        var enterTime: String? = null
        var maintainMileage: String? = null //进厂里程，设施为空
        var totalFee: String? = null
        var remark: String? = null          //故障描述
    }
}
