package com.obravik.maintzzcf.adapter

import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.bean.UnityMaterialBean
import java.math.BigDecimal

/**
 * 工单详情-消耗品（保养/维修耗材），只读
 */
class OrderConsumableAdapter : MyBaseQuickAdapter<UnityMaterialBean, BaseViewHolder>(R.layout.adapter_order_consumable) {

    override fun convert(holder: BaseViewHolder, item: UnityMaterialBean) {
        holder.getView<TextView>(R.id.tv_name).text = item.materialName ?: ""
        holder.getView<TextView>(R.id.tv_brand).text = item.materialBrand ?: ""
        // As in OrderProjectAdapter, the literal string "null" counts as empty.
        val hasCount = !StringUtils.isEmpty(item.materialQuantity) && item.materialQuantity != "null"
        val hasPrice = !StringUtils.isEmpty(item.singlePrice) && item.singlePrice != "null"
        holder.getView<TextView>(R.id.tv_count).text = if (hasCount) "×${item.materialQuantity}" else ""
        holder.getView<TextView>(R.id.tv_cost).text = if (hasPrice) "${item.singlePrice}元" else ""
        holder.getView<TextView>(R.id.tv_attribute).text = when (item.platformType) {
            "1" -> "自建"
            "0" -> "平台"
            else -> ""
        }
        // The amount is count times unit price, rounded half-up to two places: count "3" and price
        // "12.345" give ¥37.04. With either part missing it reads ¥0.00.
        holder.getView<TextView>(R.id.tv_money).text = if (hasCount && hasPrice) {
            "¥${BigDecimal(item.materialQuantity).multiply(BigDecimal(item.singlePrice)).setScale(2, BigDecimal.ROUND_HALF_UP)}"
        } else {
            "¥0.00"
        }
    }
}
