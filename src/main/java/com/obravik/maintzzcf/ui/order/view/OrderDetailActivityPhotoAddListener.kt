/*
 * Ignores add taps: onAdd does nothing, so no picker opens.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter

class OrderDetailActivityPhotoAddListener : PhotoAdapter.OnAddListener {

    override fun onAdd() {
    }
}
