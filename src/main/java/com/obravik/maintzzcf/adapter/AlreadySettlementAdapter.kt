/*
 * Binds one row per settlement record in a load-more list: the settlement number and time as
 * given, the work-order count after a label, and the fee after a ¥ sign.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.SettlementLogListBean

/**
 * 已结算记录
 */
class AlreadySettlementAdapter :
    MyBaseQuickAdapter<SettlementLogListBean.RowsBean, BaseViewHolder>(R.layout.adapter_already_settlement),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SettlementLogListBean.RowsBean) {
        holder.setText(R.id.tv_settlement_num, item.settlementNum ?: "")
        holder.setText(R.id.tv_settlement_time, item.settlementTime ?: "")
        // A null count reads 0 and a null fee reads ¥0.00, while a null number or time shows
        // blank.
        holder.setText(R.id.tv_order_num, "工单数：${item.workOrderNum ?: "0"}")
        holder.setText(R.id.tv_settlement_fee, "¥${item.settlementFee ?: "0.00"}")
    }
}
