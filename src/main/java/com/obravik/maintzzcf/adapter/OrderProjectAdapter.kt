/*
 * Binds each maintenance project row to text: the type name, a price and work hours shown only
 * when workHour holds a value, a source label, and the work-hour amount.
 */
package com.obravik.maintzzcf.adapter

import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.UnityProjectBean

class OrderProjectAdapter : MyBaseQuickAdapter<UnityProjectBean, BaseViewHolder>(R.layout.adapter_order_project) {

    override fun convert(holder: BaseViewHolder, item: UnityProjectBean) {
        holder.getView<TextView>(R.id.tv_project).text = item.typeName
        // Both the price and the hour text depend on workHour, and the literal string "null" also
        // counts as empty, so a row without hours shows neither value.
        holder.getView<TextView>(R.id.tv_cost).text = if (!StringUtils.isEmpty(item.workHour) && item.workHour != "null") "${item.price}元" else ""
        holder.getView<TextView>(R.id.tv_hour).text = if (!StringUtils.isEmpty(item.workHour) && item.workHour != "null") "${item.workHour}小时" else ""
        holder.getView<TextView>(R.id.tv_attribute).text = when(item.platformType) {
            "1" -> "自建"
            "0" -> "平台"
            else -> ""
        }
        holder.getView<TextView>(R.id.tv_money).text = if (!StringUtils.isEmpty(item.workHourPrice) && item.workHourPrice != "null") "¥${item.workHourPrice}" else ""
    }
}
