/*
 * Sets the activity's photoType to 0, then opens a one-image picker whose chosen path lands in
 * photoPath0.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.adapter.PhotoAdapter
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhoto0AddListener(val activity: IssueOrderActivity) :
    PhotoAdapter.OnAddListener {

    override fun onAdd() {
        activity.photoType = 0
        val photoSelectDialog = PhotoSelectDialog(activity)
        // One image only, as the callback keeps a single path.
        photoSelectDialog.setMaxSelectNum(1)
        photoSelectDialog.setOnPathCallback(
            IssueOrderActivityPhoto0PathCallback(
                this
            )
        )
        photoSelectDialog.show()
    }
}
