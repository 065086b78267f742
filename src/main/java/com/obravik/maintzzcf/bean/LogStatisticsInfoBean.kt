/*
 * One day's totals as nullable text: the order count and overall fee, alongside the labour,
 * material and additional fees.
 */
package com.obravik.maintzzcf.bean

/**
 * 单据统计：某一天的数据
 */
class LogStatisticsInfoBean {
    var workOrderNum: String? = null
    var totalFee: String? = null
    var maintainItemFee: String? = null     //工时费
    var maintainMeterialFee: String? = null //材料费
    var additionalFee: String? = null       //附加费
}
