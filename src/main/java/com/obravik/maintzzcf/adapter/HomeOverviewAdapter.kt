/*
 * Binds each home overview tile with an icon resource, a count and a status name, writing each
 * field as given with no fallback.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.HomeOverviewBean

/**
 * 首页待处理概览：图标、数量、状态名称
 */
class HomeOverviewAdapter : MyBaseQuickAdapter<HomeOverviewBean, BaseViewHolder>(R.layout.adapter_home_overview) {

    override fun convert(holder: BaseViewHolder, item: HomeOverviewBean) {
        holder.setImageResource(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_value, item.value)
        holder.setText(R.id.tv_name, item.name)
    }
}
