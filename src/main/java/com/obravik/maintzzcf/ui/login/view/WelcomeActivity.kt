/*
 * Runs the startup checks before any other screen is shown: privacy consent first, then a version
 * check, then routing to login or the main screen. isStart shows the privacy dialog when consent
 * has not been stored. After consent it asks the presenter for the latest version, and the
 * presenter answers through showResult or showError tagged "getLastVersion". If the server version
 * is newer, preDownload offers the update; otherwise toActivity picks the next screen.
 */
package com.obravik.maintzzcf.ui.login.view

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.LastVersionBean
import com.obravik.maintzzcf.privacy.PrivacyDialog
import com.obravik.maintzzcf.ui.GlobalApp
import com.obravik.maintzzcf.ui.main.view.MainActivity
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.utils.permission.IPermissionService
import com.obravik.maintzzcf.utils.permission.PermissionData
import com.obravik.maintzzcf.utils.permission.XXPermissionsUtil
import com.obravik.maintzzcf.widget.dialog.DownLoadDialog
import com.obravik.maintzzcf.ui.login.presenter.ILoginContract
import com.obravik.maintzzcf.ui.login.presenter.LoginPresenter

class WelcomeActivity : BaseMvpActivity<ILoginContract.Presenter>() ,ILoginContract.View{
    override fun initPresenter(): ILoginContract.Presenter {
        return LoginPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun getStatusBarView(): View? {
        return null
    }

    override fun initEventAndData() {

    }

    override fun onWidgetClick(view: View?) {

    }

    /**
     * Consent is stored and the SDK is started before the version check, so both run only after
     * the user confirms. Cancelling ends the process.
     */
    override fun isStart() {
        if (StorageUtil.getPrivacy()) {
            getLastVersion()
        } else {
            val dialog = PrivacyDialog(this)
            dialog.setPrivacyCallback(object : PrivacyDialog.PrivacyCallback{
                override fun confirm() {
                    StorageUtil.keepPrivacy(true)
                    GlobalApp.instance.initSdk()
                    getLastVersion()
                }

                override fun cancel() {
                    System.exit(0)
                }

            })
            dialog.show()
        }
    }

    private fun getLastVersion() {
        val params = hashMapOf<String, String>()
        // The "getLastVersion" tag comes back as the code in showResult and as the prefix of the
        // message in showError, so these three strings must match.
        params["appType"] = "1"
        mPresenter?.getLastVersion(params, "getLastVersion")
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "getLastVersion" -> {
                // A null bean or null versionCode counts as 0, which is never above the local
                // version, so the app goes straight on. For example, server "12" against local 11
                // leads to the update path. A non-numeric string makes parseInt throw.
                val bean = result as LastVersionBean?
                val versionCode = Integer.parseInt(bean?.versionCode ?: "0")
                if (versionCode <= AppUtils.getAppVersionCode()) {
                    //线上版本小于等于本地版本，就直接进入
                    toActivity()
                } else {
                    //需要更新
                    if (StringUtils.isEmpty(bean?.downloadUrl)) {
                        ToastUtils.showShort("下载链接为空")
                        // The process ends once the toast has had time to show.
                        window.decorView.postDelayed({ System.exit(0) }, 2000)
                        return
                    }
                    // Reached only with a non-empty downloadUrl, because the branch above returns
                    // when it is empty.
                    preDownload(bean?.forceUpdate, bean?.versionDesc, bean?.downloadUrl!!)
                    //根据返回字段判断是否强制升级

                }
            }
        }
    }

    /**
     * 弹框提示更新
     */
    private fun preDownload(
        forceUpdate: String?,
        message: String?,
        apkUrl: String
    ) {
        // Cancelling is turned off, so only the buttons close the prompt. The positive button asks
        // for storage permission, and only the success callback opens the download dialog, which
        // also cannot be cancelled.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("版本更新")
            .setMessage(message)
            .setPositiveButton("确定") { dialog, which ->
                //检查存储权限
                XXPermissionsUtil.requestPermission(
                    this,
                    PermissionData.Group.STORAGE,
                    object : IPermissionService {
                        override fun success() {
                            val downloadDialog = DownLoadDialog(
                                this@WelcomeActivity,
                                apkUrl
                            )
                            downloadDialog.setCancelable(false)
                            downloadDialog.show()
                        }

                    }
                )
            }
        // Only the exact value "1" forces the update. Any other value, null included, adds a
        // cancel button that continues to toActivity.
        if (forceUpdate != "1") { //不强制升级
            builder.setNegativeButton("取消") { dialog, which -> //进入登录页或者主页
                toActivity()
            }
        }
        builder.show()
    }

    override fun showError(errorMessage: String) {
        when {
            // Errors are matched by prefix, so any message that starts with the request tag opens
            // this prompt. Retry sends the same request again, and Exit ends the process.
            errorMessage.startsWith("getLastVersion") -> {
                AlertDialog.Builder(this)
                    .setMessage("获取最新版本信息失败，是否重新获取")
                    .setPositiveButton("重试") { dialog, _ ->
                        dialog.dismiss()
                        getLastVersion()
                    }
                    .setNegativeButton("退出") { _, _ ->
                        System.exit(0)
                    }.show().setCancelable(false)
            }
        }
    }

    /**
     * A null or empty stored token sends the user to LoginActivity; any other token opens
     * MainActivity. finish() takes this screen out of the back stack.
     */
    private fun toActivity() {
        if (StorageUtil.getLoginInfo().token.isNullOrEmpty()) {
            readyGo(LoginActivity::class.java)
        } else {
            readyGo(MainActivity::class.java)
        }
        finish()
    }

    override fun showResult(result: Any?) {

    }
}
