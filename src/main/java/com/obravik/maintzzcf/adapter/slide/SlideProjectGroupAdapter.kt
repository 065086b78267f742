/*
 * Binds a group header row in the project list by putting the item's typeName in tv_name.
 */
package com.obravik.maintzzcf.adapter.slide

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.MyBaseQuickAdapter
import com.obravik.maintzzcf.bean.UnityProjectBean

class SlideProjectGroupAdapter : MyBaseQuickAdapter<UnityProjectBean,BaseViewHolder>(R.layout.adapter_slide_project_group) {
    override fun convert(holder: BaseViewHolder, item: UnityProjectBean) {
        holder.getView<TextView>(R.id.tv_name).text = item.typeName
    }
}
