/*
 * Wraps one page of per-vehicle statistics; each entry has the same fee fields as the daily and
 * monthly beans, plus the vehicle's number, plate and latest entry date.
 */
package com.obravik.maintzzcf.bean

/**
 * 单据统计：按车辆汇总（分页）
 */
class LogStatisticsTotalBean {
    var statisticsLogInfoVOList: ArrayList<StatisticsLogInfoVOListBean>? = null

    class StatisticsLogInfoVOListBean {
        var projectVehNum: String? = null       //自编号
        var vehicileLisence: String? = null
        var workOrderNum: String? = null        //工单数
        var totalFee: String? = null
        var maintainItemFee: String? = null     //工时费
        var maintainMeterialFee: String? = null //材料费
        var additionalFee: String? = null       //附加费
        var latestDate: String? = null          //最近一次进厂时间
    }
}
