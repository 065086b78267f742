/*
 * Sets photoType to 3, then opens a picker that sends its chosen path to photoPath.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhotoAddListener(val activity: IssueOrderActivity) :
    PhotoAdapter.OnAddListener {

    override fun onAdd() {
        activity.photoType = 3
        val photoSelectDialog = PhotoSelectDialog(activity)
        // Allows only the free slots: a cap of 9 with 4 photos listed gives 5, and a missing
        // adapter or list counts as 0.
        photoSelectDialog.setMaxSelectNum(activity.MAX_PHOTO_COUNT - (activity.photoAdapter?.list?.size ?: 0))
        photoSelectDialog.setOnPathCallback(
            IssueOrderActivityPhotoPathCallback(
                this
            )
        )
        photoSelectDialog.show()
    }
}
