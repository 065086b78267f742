/*
 * Stores the picked path, null included, in photoPath1 of the activity reached through the owning
 * listener.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhoto1PathCallback(private val listener: IssueOrderActivityPhoto1AddListener) :
    PhotoSelectDialog.OnPathCallback {

    override fun onPath(path: String?) {
        listener.activity.photoPath1 = path
    }
}
