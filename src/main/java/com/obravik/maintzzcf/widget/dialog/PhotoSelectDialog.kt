/*
 * Offers a bottom sheet with camera, album and cancel choices and launches the chosen source from
 * the hosting fragment or activity. Either choice first dismisses the sheet and requests storage
 * permission through XXPermissionsUtil. The camera path also requests camera permission, then
 * takePhoto starts the capture intent and the chosen file path goes to the OnPathCallback. The
 * album path opens ImageSelectorActivity for up to maxSelectNum images. The dialog itself has no
 * result handling, so the pictures come back through the host's activity results.
 */
package com.obravik.maintzzcf.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.FileUtils
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.yongchun.library.view.ImageSelectorActivity
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.utils.permission.IPermissionService
import com.obravik.maintzzcf.utils.permission.PermissionData
import com.obravik.maintzzcf.utils.permission.XXPermissionsUtil

import java.io.File

class PhotoSelectDialog : Dialog, View.OnClickListener {

    //最多选择几张图片，默认选择一张
    private var maxSelectNum = 1
    /**
     * The value is read when the album choice is clicked, so a change affects only later clicks.
     */
    fun setMaxSelectNum(num: Int) { maxSelectNum = num }
    /**
     * Launch host when the dialog is built from an activity; whenever fragment is non-null it is
     * used instead.
     */
    var activity: Activity? = null
    var fragment: Fragment? = null

    private var onPathCallback: OnPathCallback? = null

    /**
     * Receives the path takePhoto chose for the camera shot, or an empty string if setup failed.
     * It is called right after the camera is launched, before the picture exists.
     */
    interface OnPathCallback {
        fun onPath(path: String?)
    }

    /**
     * Uses requireContext(), so the fragment must already be attached when the dialog is built.
     */
    constructor(fragment: Fragment) : super(fragment.requireContext(), R.style.dialogstyle) {
        this.fragment = fragment
    }

    constructor(activity: Activity) : super(activity, R.style.dialogstyle) {
        this.activity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo_select)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            decorView?.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
        }

        findViewById<TextView>(R.id.tv_camera).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_album).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_camera -> {
                // The sheet is closed before the permission flow starts, so it stays closed
                // whether or not permission is granted.
                dismiss()
                XXPermissionsUtil.requestPermission(
                    context,
                    PermissionData.Group.STORAGE,
                    object : IPermissionService {
                        override fun success() {
                            // Camera permission is requested only after storage is granted, and
                            // the path callback fires only when both grants succeed.
                            XXPermissionsUtil.requestPermission(
                                context,
                                PermissionData.Group.CAMERA,
                                object :IPermissionService {
                                    override fun success() {
                                        onPathCallback?.onPath(this@PhotoSelectDialog.takePhoto())
                                    }
                                })
                        }
                    }
                )
            }
            R.id.tv_album -> {
                dismiss()
                XXPermissionsUtil.requestPermission(
                    context,
                    PermissionData.Group.STORAGE,
                    object : IPermissionService {
                        override fun success() {
                            this@PhotoSelectDialog.takeAlbum(maxSelectNum)
                        }
                    }
                )
            }
            R.id.tv_cancel -> {
                dismiss()
            }
        }
    }

    /**
     * 打开照相机拍照功能
     */
    fun takePhoto(): String {
        try {
            // Photos go into a subfolder of the public DCIM directory, which is created if
            // missing. The file name carries the current time in milliseconds, so each shot gets a
            // new file.
            val takePictureFile = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "/yxb"
            )
            FileUtils.createOrExistsDir(takePictureFile)
            val photoFile = File("${takePictureFile}/yxb" + System.currentTimeMillis() + ".png")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // 如果在Android7.0以上,使用FileProvider获取Uri
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                val authority = context.applicationContext.packageName + ".fileprovider"
                val contentUri = FileProvider.getUriForFile(context, authority, photoFile)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
            }
            // The fragment is preferred, so its own result handling receives the shot. With
            // neither host set, nothing is launched but the path is still returned.
            if (fragment != null) {
                fragment!!.startActivityForResult(intent, 67)
            } else {
                activity?.startActivityForResult(intent, 67)
            }

            // The returned path is where the camera is asked to write; the file exists only after
            // the capture completes.
            return photoFile.toString()
        } catch (e: Exception) {
            e.printStackTrace();
            return ""
        }
    }

    /**
     * 打开相册
     */
    private fun takeAlbum(maxSelectNum: Int) {
        try {
            // Copied into a local val so the null check smart-casts it for the call below.
            val fragment = this.fragment
            if (fragment != null) {
                // Opens the selector in multiple-selection mode, capped at maxSelectNum images.
                ImageSelectorActivity.start(
                    fragment,
                    maxSelectNum,
                    ImageSelectorActivity.MODE_MULTIPLE,
                    false,
                    true,
                    true
                )
            } else {
                activity?.let {
                    ImageSelectorActivity.start(
                        it,
                        maxSelectNum,
                        ImageSelectorActivity.MODE_MULTIPLE,
                        false,
                        true,
                        true
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun setOnPathCallback(onPathCallback: OnPathCallback) {
        this.onPathCallback = onPathCallback
    }
}
