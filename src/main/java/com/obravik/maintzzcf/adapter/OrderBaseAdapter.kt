/*
 * Binds each basic-info row by writing the name and value straight into two text views, with no
 * null fallback and no listener attached here.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.CarBase

/**
 * 工单详情-基础信息：名称和内容。点击行为（拨号、查看故障描述）由页面按名称处理
 */
class OrderBaseAdapter : MyBaseQuickAdapter<CarBase, BaseViewHolder>(R.layout.adapter_order_base) {

    override fun convert(holder: BaseViewHolder, item: CarBase) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_value, item.value)
    }
}
