/*
 * Sets photoType to 4, then opens a picker that sends its chosen path to photoPathFacility.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhotoFacilityAddListener(val activity: IssueOrderActivity) :
    PhotoAdapter.OnAddListener {

    override fun onAdd() {
        activity.photoType = 4
        val photoSelectDialog = PhotoSelectDialog(activity)
        // The limit is 15 minus the facility photos already listed, so 6 listed gives 9; a null
        // adapter or list counts as 0.
        photoSelectDialog.setMaxSelectNum(15 - (activity.photoAdapterFacility?.list?.size ?: 0))
        photoSelectDialog.setOnPathCallback(
            IssueOrderActivityPhotoFacilityPathCallback(
                this
            )
        )
        photoSelectDialog.show()
    }
}
