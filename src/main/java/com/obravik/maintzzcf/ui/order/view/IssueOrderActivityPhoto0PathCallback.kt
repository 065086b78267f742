/*
 * Stores the picked path, null included, in photoPath0 of the activity reached through the owning
 * listener.
 */
package com.obravik.maintzzcf.ui.order.view

import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog

class IssueOrderActivityPhoto0PathCallback(private val listener: IssueOrderActivityPhoto0AddListener) :
    PhotoSelectDialog.OnPathCallback {

    override fun onPath(path: String?) {
        listener.activity.photoPath0 = path
    }
}
