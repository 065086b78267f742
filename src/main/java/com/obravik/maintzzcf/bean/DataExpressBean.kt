/*
 * Holds the home screen's day and month counts and amounts as nullable text, so any number
 * formatting or zero default is left to whoever displays them.
 */
package com.obravik.maintzzcf.bean

/**
 * 首页数据快报（dataExpress）
 */
class DataExpressBean {
    var workOrderTodayCount: String? = null     //今日工单
    var workOrderMonthCount: String? = null     //本月工单
    var arriveTodayCount: String? = null        //今日到店
    var arriveMonthCount: String? = null        //本月到店
    var todayWorkOrderAmount: String? = null    //今日工单额
    var monthWorkOrderAmount: String? = null    //本月工单额
}
