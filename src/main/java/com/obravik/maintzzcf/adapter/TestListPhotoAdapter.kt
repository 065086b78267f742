package com.obravik.maintzzcf.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yongchun.library.model.LocalMedia
import com.obravik.maintzzcf.R

/**
 * 列表测试页：每行一张照片和它的描述，支持加载更多
 */
class TestListPhotoAdapter(data: MutableList<LocalMedia>?) :
    MyBaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.adapter_test_list_photo, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: LocalMedia) {
        // Same order of sources as PhotoAdapter; with none the image is cleared, so a recycled
        // row does not keep an old picture.
        val model: Any? = when {
            !StringUtils.isEmpty(item.pathUrl) -> item.pathUrl
            !StringUtils.isEmpty(item.path) -> item.path
            !StringUtils.isEmpty(item.compressPath) -> item.compressPath
            item.imageId != 0 -> item.imageId
            else -> null
        }
        Glide.with(context).load(model).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.setText(R.id.tv_text, item.text ?: "")
    }
}
