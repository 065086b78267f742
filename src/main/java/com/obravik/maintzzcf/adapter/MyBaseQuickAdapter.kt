package com.obravik.maintzzcf.adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Base of the app's list adapters (BRVAH 3). Subclasses give the item layout and bind each row in
 * convert; data may be handed in at construction or later through setList/addData.
 */
abstract class MyBaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes layoutResId: Int,
    data: MutableList<T>? = null
) : BaseQuickAdapter<T, VH>(layoutResId, data)
