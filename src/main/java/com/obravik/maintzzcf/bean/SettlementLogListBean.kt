/*
 * Wraps one page of settled records, each holding a settlement number, how many orders it covered,
 * its amount and its time.
 */
package com.obravik.maintzzcf.bean

/**
 * 已结算记录列表（分页）
 */
class SettlementLogListBean {
    var rows: ArrayList<RowsBean>? = null

    class RowsBean {
        var id: String? = null
        var settlementNum: String? = null   //结算单号
        var workOrderNum: String? = null    //结算的工单数
        var settlementFee: String? = null   //结算金额
        var settlementTime: String? = null
    }
}
