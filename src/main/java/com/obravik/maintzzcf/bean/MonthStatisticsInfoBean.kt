/*
 * One month's totals, with the same fields as the daily LogStatisticsInfoBean, all held as
 * nullable text.
 */
package com.obravik.maintzzcf.bean

/**
 * 单据统计：某一月的数据
 */
class MonthStatisticsInfoBean {
    var workOrderNum: String? = null
    var totalFee: String? = null
    var maintainItemFee: String? = null     //工时费
    var maintainMeterialFee: String? = null //材料费
    var additionalFee: String? = null       //附加费
}
