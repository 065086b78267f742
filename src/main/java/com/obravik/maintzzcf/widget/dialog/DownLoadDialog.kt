package com.obravik.maintzzcf.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.ToastUtils
import com.yatoooon.screenadaptation.ScreenAdapterTools
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.utils.download.DownloadListener
import com.obravik.maintzzcf.utils.download.DownloadUtil

import java.io.File

/**
 * Downloads the update from apkUrl as soon as it is shown, with a progress bar and percentage,
 * and hands the finished file to the installer.
 */
class DownLoadDialog(val activity: Activity, private val apkUrl: String) :
    Dialog(activity, R.style.dialogstyle) {

    private var progressBar: ProgressBar? = null
    private var tvProgress: TextView? = null

    // DownloadUtil calls back on its worker thread; views are only touched on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download)

        ScreenAdapterTools.getInstance().loadView(window?.decorView)

        progressBar = findViewById(R.id.progress_bar)
        tvProgress = findViewById(R.id.tv_progress)
        download()
    }

    private fun download() {
        DownloadUtil(Router.HOST).downloadFile(apkUrl, object : DownloadListener {
            override fun onStart() {
            }

            override fun onProgress(progress: Int) {
                // progress is already a percentage.
                mainHandler.post {
                    progressBar?.progress = progress
                    tvProgress?.text = "$progress%"
                }
            }

            override fun onFailure(errorInfo: String) {
                // The dialog stays with the reason shown and can now be closed with back.
                mainHandler.post {
                    tvProgress?.text = "下载失败：$errorInfo"
                    ToastUtils.showShort("下载失败：$errorInfo")
                    setCancelable(true)
                }
            }

            override fun onFinish(localPath: String) {
                mainHandler.post {
                    dismiss()
                    install(File(localPath))
                }
            }
        })
    }

    /**
     * 安装apk
     */
    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 如果在Android7.0以上,使用FileProvider获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val authority = context.applicationContext.packageName + ".fileprovider"
            intent.setDataAndType(
                FileProvider.getUriForFile(context, authority, file),
                "application/vnd.android.package-archive"
            )
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        activity.startActivity(intent)
    }
}
