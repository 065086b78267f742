/*
 * Stores the picked path, null included, in photoPathFacility of the activity reached through the
 * owning listener.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhotoFacilityPathCallback(private val listener: IssueOrderActivityPhotoFacilityAddListener) :
    PhotoSelectDialog.OnPathCallback {

    override fun onPath(path: String?) {
        listener.activity.photoPathFacility = path
    }
}
