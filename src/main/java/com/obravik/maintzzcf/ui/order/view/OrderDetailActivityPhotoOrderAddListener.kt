/*
 * Add taps have no effect here; onAdd is empty and opens nothing.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter

class OrderDetailActivityPhotoOrderAddListener : PhotoAdapter.OnAddListener {

    override fun onAdd() {
    }
}
