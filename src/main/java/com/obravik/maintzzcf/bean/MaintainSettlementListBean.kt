/*
 * Rows reuse LogInfoListBean.RowsBean, so changing that class changes these rows too.
 */
package com.obravik.maintzzcf.bean

/**
 * 待结算工单列表（分页），每行与单据统计的工单列表相同
 */
class MaintainSettlementListBean {
    var rows: ArrayList<LogInfoListBean.RowsBean>? = null
}
