/*
 * Read by ServiceProjectAdapter, which shows a null count as 0 and a null total as ¥0.00.
 */
package com.obravik.maintzzcf.bean

/**
 * 服务项统计条目
 */
class ServiceProjectBean {
    var typeName: String? = null        //项目名称
    var workOrderNum: String? = null    //使用该项目的工单数
    var totalFee: String? = null        //该项目工时费合计
}
