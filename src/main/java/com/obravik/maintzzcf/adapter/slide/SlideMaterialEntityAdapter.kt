/*
 * Binds one material row in a paged, load-more list from a UnityMaterialBean. The checkbox
 * background follows item.check, and a badge appears only for platformType "0" or "1". Name, brand
 * and specification show an empty string when null. Quantity and cost are shown only when
 * singlePrice passes the same non-empty, not "null" check.
 */
package com.obravik.maintzzcf.adapter.slide

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.MyBaseQuickAdapter
import com.obravik.maintzzcf.bean.UnityMaterialBean

class SlideMaterialEntityAdapter : MyBaseQuickAdapter<UnityMaterialBean,BaseViewHolder>(R.layout.adapter_slide_material_entity),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UnityMaterialBean) {
        // Both branches assign a background, so a recycled holder never keeps the previous row's
        // checkbox state.
        val iIcon = holder.getView<ImageView>(R.id.icon_check)
        if (item.check) {
            iIcon.background = ContextCompat.getDrawable(context, R.mipmap.icon_cb_checked1)
        } else {
            iIcon.background = ContextCompat.getDrawable(context, R.mipmap.icon_cb_uncheck1)
        }

        val tvType = holder.getView<TextView>(R.id.tv_platform_type)
        // Any other value, including null, hides the badge.
        when (item.platformType) {
            "0" -> {
                tvType.text = "平台"
                tvType.visibility = View.VISIBLE
                tvType.background = ContextCompat.getDrawable(context,R.drawable.shape_blue2)
            }
            "1" -> {
                tvType.text = "自建"
                tvType.visibility = View.VISIBLE
                tvType.background = ContextCompat.getDrawable(context,R.drawable.shape_blue3)
            }
            else -> {
                // Clearing the text and hiding the badge resets a recycled holder that last showed
                // a badge.
                tvType.text = ""
                tvType.visibility = View.GONE
            }
        }
        // 物料名称
        val tName = holder.getView<TextView>(R.id.tv_name)
        tName.text = item.materialName ?: ""
        // 品牌
        val tBrand = holder.getView<TextView>(R.id.tv_brand)
        tBrand.text = item.materialBrand ?: ""
        // 型号
        val tModel = holder.getView<TextView>(R.id.tv_model)
        tModel.text = item.materialSpecification ?: ""

        // 物料数量
        val tCount = holder.getView<TextView>(R.id.tv_count)
        // The quantity depends on the singlePrice check, not on materialQuantity. For example, a
        // singlePrice of "null" shows "0" whatever the quantity is.
        if (!StringUtils.isEmpty(item.singlePrice) && !item.singlePrice.equals("null")) {
            tCount.text = item.materialQuantity
        } else {
            tCount.text = "0"
        }

        // 费用
        val tCost = holder.getView<TextView>(R.id.tv_cost)
        // The price is printed as stored, with no number formatting: "12.5" becomes "¥12.5".
        // Empty, null or "null" shows "¥0.00".
        if (!StringUtils.isEmpty(item.singlePrice) && !item.singlePrice.equals("null")) {
            tCost.text = "¥${item.singlePrice}"
        } else {
            tCost.text = "¥0.00"
        }

    }
}
