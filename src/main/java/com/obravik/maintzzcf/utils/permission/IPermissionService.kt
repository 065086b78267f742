/*
 * Callback for a permission request; success() is required, fail() does nothing by default.
 */
package com.obravik.maintzzcf.utils.permission

interface IPermissionService {
    fun success()
    fun fail() {}
}
