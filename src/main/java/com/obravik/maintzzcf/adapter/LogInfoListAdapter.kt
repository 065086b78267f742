/*
 * Binds one work-order row per entry, with load-more support: the order number, vehicle and entry
 * time as given or blank, the type mapped from its code, and the total after a ¥ sign.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.LogInfoListBean

/**
 * 工单列表：单据统计的工单与待结算的工单
 */
class LogInfoListAdapter :
    MyBaseQuickAdapter<LogInfoListBean.RowsBean, BaseViewHolder>(R.layout.adapter_order_fee_item),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LogInfoListBean.RowsBean) {
        holder.setText(R.id.tv_order_num, item.maintainOrderNum ?: "")
        // The code goes through maintainTypeName, so a null or unknown code shows blank.
        holder.setText(R.id.tv_type, maintainTypeName(item.maintainType))
        holder.setText(R.id.tv_vehicle, item.vehicileLisence ?: "")
        holder.setText(R.id.tv_enter_time, item.enterTime ?: "")
        // A null total reads ¥0.00.
        holder.setText(R.id.tv_total, "¥${item.totalFee ?: "0.00"}")
    }

    companion object {
        /**
         * 1维修 2保养 3维保; anything else shows blank.
         */
        fun maintainTypeName(maintainType: String?): String {
            return when (maintainType) {
                "1" -> "维修"
                "2" -> "保养"
                "3" -> "维保"
                else -> ""
            }
        }
    }
}
