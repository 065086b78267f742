/*
 * Stores the picked path, null included, in photoPath2 of the activity reached through the owning
 * listener.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhoto2PathCallback(private val listener: IssueOrderActivityPhoto2AddListener) :
    PhotoSelectDialog.OnPathCallback {

    override fun onPath(path: String?) {
        listener.activity.photoPath2 = path
    }
}
