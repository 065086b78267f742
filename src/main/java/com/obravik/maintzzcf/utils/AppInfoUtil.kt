/*
 * Checks whether an app with the given package name is installed on the device.
 */
package com.obravik.maintzzcf.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 应用信息工具
 */
object AppInfoUtil {

    /**
     * 是否安装了包名为 packageName 的应用
     */
    fun isExist(context: Context, packageName: String): Boolean {
        return try {
            // The returned info is unused; only whether this lookup throws decides the answer.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
