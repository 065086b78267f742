/*
 * Holds the six pending-work counts for the home overview, each as nullable text, so a missing
 * count stays null rather than becoming zero.
 */
package com.obravik.maintzzcf.bean

/**
 * 待处理维保统计（todoInfo）
 */
class HomeStatisticsBean {
    var pendingBillingCount: String? = null         //待开单
    var toBeSubmittedCount: String? = null          //待提交
    var inMaintenanceCount: String? = null          //维修中
    var pendingOrderCount: String? = null           //待审批
    var pendingGeneralInspection: String? = null    //待总检
    var waitingCarOrderCount: String? = null        //待接车
}
