package com.obravik.maintzzcf.bean

/**
 * 待结算工单列表（分页）
 */
class MaintainSettlementListBean {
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
