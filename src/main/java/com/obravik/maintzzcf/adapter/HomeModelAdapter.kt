/*
 * Binds each home entry tile with an icon drawable resource and a name, and attaches no click
 * handling here.
 */
package com.obravik.maintzzcf.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.HomeModelBean

/**
 * 首页功能入口：图标和名称
 */
class HomeModelAdapter : MyBaseQuickAdapter<HomeModelBean, BaseViewHolder>(R.layout.adapter_home_model) {

    override fun convert(holder: BaseViewHolder, item: HomeModelBean) {
        holder.setImageResource(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_name, item.name)
    }
}
