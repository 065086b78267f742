/*
 * Stores the picked path, null included, in the activity's photoPath, reached through the listener
 * that opened the picker.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderNextActivity1RepairPhotoPathCallback(private val listener: IssueOrderNextActivity1RepairPhotoAddListener) :
    PhotoSelectDialog.OnPathCallback {

    override fun onPath(path: String?) {
        listener.activity.photoPath = path
    }
}
