/*
 * Binds a group header row in the material list by showing only the item's materialTypeName in
 * tv_name.
 */
package com.obravik.maintzzcf.adapter.slide

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.adapter.MyBaseQuickAdapter
import com.obravik.maintzzcf.bean.UnityMaterialBean

class SlideMaterialGroupAdapter : MyBaseQuickAdapter<UnityMaterialBean,BaseViewHolder>(R.layout.adapter_slide_material_group) {
    override fun convert(holder: BaseViewHolder, item: UnityMaterialBean) {
        holder.getView<TextView>(R.id.tv_name).text = item.materialTypeName
    }
}
