/*
 * Holds permission-name arrays grouped by purpose; XXPermissionsUtil compares a request against
 * them by content to pick its explanation text.
 */
package com.obravik.maintzzcf.utils.permission

object PermissionData {

    object Group {
        /**
         * 相机权限相关
         */
        val CAMERA = arrayOf("android.permission.CAMERA")

        /**
         * 读写权限相关
         */
        val STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

        /**
         * 已安装应用权限相关
         */
        val INSTALLED_APPS = arrayOf("com.android.permission.GET_INSTALLED_APPS")

    }

}
