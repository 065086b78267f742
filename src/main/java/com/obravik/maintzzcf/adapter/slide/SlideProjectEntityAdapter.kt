/*
 * Binds one project row in a paged, load-more list from a UnityProjectBean. It sets the checkbox
 * background from item.check and shows a badge for platformType "0" or "1", hiding it otherwise.
 * It then writes the type name and the price.
 */
package com.obravik.maintzzcf.adapter.slide

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.MyBaseQuickAdapter
import com.obravik.maintzzcf.bean.UnityProjectBean

class SlideProjectEntityAdapter : MyBaseQuickAdapter<UnityProjectBean,BaseViewHolder>(R.layout.adapter_slide_project_entity),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: UnityProjectBean) {
        val iIcon = holder.getView<ImageView>(R.id.icon_check)
        if (item.check) {
            iIcon.background = ContextCompat.getDrawable(context, R.mipmap.icon_cb_checked1)
        } else {
            iIcon.background = ContextCompat.getDrawable(context, R.mipmap.icon_cb_uncheck1)
        }
        val tvType = holder.getView<TextView>(R.id.tv_platform_type)
        // Any platformType other than "0" or "1", null included, hides the badge.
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
                tvType.text = ""
                tvType.visibility = View.GONE
            }
        }
        // The string template turns a null typeName into the text "null".
        holder.getView<TextView>(R.id.tv_name).text = "${item.typeName}"
        // The price has no empty or null check, so a null price shows as "¥null".
        holder.getView<TextView>(R.id.tv_cost).text = "¥${item.price}"
    }
}
