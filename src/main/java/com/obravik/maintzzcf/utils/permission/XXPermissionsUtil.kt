/*
 * Requests runtime permissions through XXPermissions and reports the outcome to an
 * IPermissionService. An interceptor first shows an explanation dialog, with text chosen by
 * matching the requested array against PermissionData groups, and starts the system prompt only
 * after confirmation. A full grant leads to success() and anything else to fail(), with a settings
 * shortcut after permanent denial. Exceptions from starting the request are shown as toasts.
 */
package com.obravik.maintzzcf.utils.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ArrayUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions

import java.util.ArrayList

object XXPermissionsUtil {
    fun requestPermission(context: Context, permissions: Array<out String>, iPermissionService: IPermissionService) {
        val request = XXPermissions.with(context).permission(permissions)
            .interceptor(PermissionInterceptor(permissions))
            .unchecked()
        try {
            request.request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // A partial grant counts as failure, so success() runs only when every
                    // requested permission was granted.
                    if (!allGranted) {
                        ToastUtils.showLong("获取部分权限成功，但部分权限未正常授予")
                        iPermissionService.fail()
                        return
                    }
                    iPermissionService.success()
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    iPermissionService.fail()
                    // On permanent denial the system prompt can no longer appear, so the dialog's
                    // positive button opens the settings screen for the denied permissions.
                    if (doNotAskAgain) {
                        AlertDialog.Builder(ActivityUtils.getTopActivity())
                            .setTitle("温馨提示")
                            .setMessage("因所需权限被永久拒绝授予，此功能将无法使用，如需使用，请进行手动授予")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("去授权", object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    XXPermissions.startPermissionActivity(context, permissions)
                                }
                            })
                            .show()
                    }
                }
            })
        } catch (e: Exception) {
            // Exceptions thrown by request() are shown as a toast, using the exception message
            // when it is present.
            if (!StringUtils.isEmpty(e.message)) {
                ToastUtils.showLong(e.message)
            } else {
                ToastUtils.showLong("权限请求出现异常，请联系管理员")
            }
        }
    }

    private fun messagePermission(permissions: Array<out String>): String {
        // ArrayUtils.equals compares element by element, so order and count must match a group
        // exactly; for example, CAMERA and STORAGE requested together get the generic text.
        return if (ArrayUtils.equals(permissions, PermissionData.Group.STORAGE)) {
            "读写权限用于照片的存储和读取、本地文件的创建和下载、缓存等场景"

        } else if (ArrayUtils.equals(permissions, PermissionData.Group.CAMERA)) {
            "相机权限用于调用相机进行照片拍摄场景"

        } else if (ArrayUtils.equals(permissions, PermissionData.Group.INSTALLED_APPS)) {
            "已安装应用权限用于微信登录、导航等功能，判断用户手机是否支持使用第三方应用的相关服务"

        } else {
            "当前功能需要一些使用权限,点击确定后将申请权限,点击取消后关闭此对话框"
        }
    }

    private class PermissionInterceptor(val permissions: Array<out String>) : IPermissionInterceptor {
        /**
         * Replaces the immediate system request: the prompt starts only after the user confirms,
         * and the message comes from the array given to requestPermission, not from
         * allPermissions.
         */
        override fun launchPermissionRequest(activity: Activity, allPermissions: MutableList<String>, callback: OnPermissionCallback?) {
            AlertDialog.Builder(ActivityUtils.getTopActivity())
                .setTitle("权限使用说明")
                .setMessage(messagePermission(permissions))
                .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        PermissionFragment.launch(activity, ArrayList(allPermissions), this@PermissionInterceptor, callback)
                    }
                })
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    // Cancelling starts nothing, so iPermissionService receives neither success()
                    // nor fail().
                    override fun onClick(di: DialogInterface, i: Int) {}
                })
                .show()
        }
    }
}
