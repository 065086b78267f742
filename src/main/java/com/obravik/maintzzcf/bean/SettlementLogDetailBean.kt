package com.obravik.maintzzcf.bean

/**
 * 一次结算包含的工单
 */
class SettlementLogDetailBean {
    var rows: ArrayList<RowsBean>? = null

    class RowsBean {
        var id: String? = null
        var maintainOrderNum: String? = null
        var vehicileLisence: String? = null
        var maintainType: String? = null    //1维修 2保养 3维保
        var enterTime: String? = null
        var totalFee: String? = null
    }
}
