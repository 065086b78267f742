/*
 * Fills one service-item statistics row with the item name, its work order count and its fee
 * total.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.ServiceProjectBean

/**
 * 服务项统计：项目、工单数、工时费合计
 */
class ServiceProjectAdapter :
    MyBaseQuickAdapter<ServiceProjectBean, BaseViewHolder>(R.layout.adapter_service_project) {

    override fun convert(holder: BaseViewHolder, item: ServiceProjectBean) {
        holder.setText(R.id.tv_name, item.typeName ?: "")
        // Missing values fall back to defaults: a null workOrderNum shows "工单数：0" and a null
        // totalFee shows "¥0.00".
        holder.setText(R.id.tv_order_num, "工单数：${item.workOrderNum ?: "0"}")
        holder.setText(R.id.tv_total, "¥${item.totalFee ?: "0.00"}")
    }
}
