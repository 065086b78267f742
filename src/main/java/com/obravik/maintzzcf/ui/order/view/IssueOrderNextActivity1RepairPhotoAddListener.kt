/*
 * Opens a photo picker for the repair list of IssueOrderNextActivity1 and leaves photoType
 * untouched; the chosen path goes to photoPath.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderNextActivity1RepairPhotoAddListener(val activity: IssueOrderNextActivity1) :
    PhotoAdapter.OnAddListener {

    override fun onAdd() {
        val photoSelectDialog = PhotoSelectDialog(activity)
        // The limit is MAX_PHOTO_COUNT minus the repair photos already listed; a null adapter or
        // list counts as 0.
        photoSelectDialog.setMaxSelectNum(activity.MAX_PHOTO_COUNT - (activity.repairPhotoAdapter?.list?.size ?: 0))
        photoSelectDialog.setOnPathCallback(
            IssueOrderNextActivity1RepairPhotoPathCallback(
                this
            )
        )
        photoSelectDialog.show()
    }
}
