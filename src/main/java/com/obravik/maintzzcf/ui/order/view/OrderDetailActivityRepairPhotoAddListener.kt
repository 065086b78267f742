/*
 * Opens a photo picker for the repair photos of the order detail screen, and the chosen path goes
 * to photoPath.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class OrderDetailActivityRepairPhotoAddListener(val activity: OrderDetailActivity) :
    PhotoAdapter.OnAddListener {

    override fun onAdd() {
        val photoSelectDialog = PhotoSelectDialog(activity)
        // Fixed cap of 9 minus the repair photos listed, so 3 listed leaves 6.
        photoSelectDialog.setMaxSelectNum(9 - (activity.repairPhotoAdapter?.list?.size ?: 0))
        photoSelectDialog.setOnPathCallback(
            OrderDetailActivityRepairPhotoPathCallback(
                this
            )
        )
        photoSelectDialog.show()
    }
}
