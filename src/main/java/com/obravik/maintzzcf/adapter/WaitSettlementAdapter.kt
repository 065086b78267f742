package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.MaintainSettlementListBean

/**
 * 待结算工单，与单据统计的工单列表同一行布局
 */
class WaitSettlementAdapter :
    MyBaseQuickAdapter<MaintainSettlementListBean.RowsBean, BaseViewHolder>(R.layout.adapter_order_fee_item),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MaintainSettlementListBean.RowsBean) {
        holder.setText(R.id.tv_order_num, item.maintainOrderNum ?: "")
        holder.setText(R.id.tv_type, LogInfoListAdapter.maintainTypeName(item.maintainType))
        holder.setText(R.id.tv_vehicle, item.vehicileLisence ?: "")
        holder.setText(R.id.tv_enter_time, item.enterTime ?: "")
        holder.setText(R.id.tv_total, "¥${item.totalFee ?: "0.00"}")
    }
}
