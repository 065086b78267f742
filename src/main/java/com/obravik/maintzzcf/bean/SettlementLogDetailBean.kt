/*
 * Uses LogInfoListBean.RowsBean, so its rows share that class's fields.
 */
package com.obravik.maintzzcf.bean

/**
 * 一次结算包含的工单，每行与单据统计的工单列表相同
 */
class SettlementLogDetailBean {
    var rows: ArrayList<LogInfoListBean.RowsBean>? = null
}
