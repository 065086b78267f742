/*
 * Binds each home data tile with its own background, value and name, and colours the value by
 * parsing the item's colour string.
 */
package com.obravik.maintzzcf.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.HomeDataBean

/**
 * 首页数据快报：每格有自己的背景，数值用该格的颜色
 */
class HomeDataAdapter : MyBaseQuickAdapter<HomeDataBean, BaseViewHolder>(R.layout.adapter_home_data) {

    override fun convert(holder: BaseViewHolder, item: HomeDataBean) {
        // Every tile sets its background, so a reused view never keeps the previous tile's.
        holder.setBackgroundResource(R.id.lin_data, item.background)
        holder.setText(R.id.tv_value, item.value)
        // textColor is a "#RRGGBB" string such as "#23BB9E".
        holder.setTextColor(R.id.tv_value, Color.parseColor(item.textColor))
        holder.setText(R.id.tv_name, item.name)
    }
}
