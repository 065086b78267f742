/*
 * Shows the logged-in user's profile and lets the user change their avatar or log out. doBusiness
 * fills the views from the stored login info and wires the clicks. The avatar goes through a chain
 * of steps: a path is picked, either from PhotoSelectDialog's callback or from the
 * ImageSelectorActivity result list. onActivityResult passes it to handlePhoto, which compresses
 * the file and hands it to uploadFile. The presenter's replies then come back through showResult,
 * first as "uploadPhoto" and then as "updateUserAvatar". photoPath is shared along this chain: it
 * first holds the local file path and later holds the uploaded image URL.
 */
package com.obravik.maintzzcf.ui.main.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseFragment
import com.obravik.maintzzcf.bean.PhotoBean
import com.obravik.maintzzcf.ui.login.view.LoginActivity
import com.obravik.maintzzcf.ui.main.presenter.IMainContract
import com.obravik.maintzzcf.ui.main.presenter.MainPresenter
import com.obravik.maintzzcf.ui.main.view.AboutUsActivity
import com.obravik.maintzzcf.utils.ImageLubanUtil
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.widget.dialog.PhotoSelectDialog
import com.yongchun.library.view.ImageSelectorActivity
import kotlinx.android.synthetic.main.fragment_me.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MeFragment : BaseFragment<IMainContract.Presenter>(), IMainContract.View {
    /**
     * Holds the local path written by the dialog callback, which onActivityResult reads for
     * request code 67. After a successful upload it holds the server URL, which the
     * "updateUserAvatar" branch displays.
     */
    private var photoPath = ""
    override fun initPresenter(): MainPresenter {
        return MainPresenter(context)
    }

    companion object {
        fun newInstance(): MeFragment {
            return MeFragment()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_me
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun doBusiness() {
        icon_head.setOnClickListener(this)
        tv_store.setOnClickListener(this)
        tv_version.setOnClickListener(this)
        tv_about_us.setOnClickListener(this)
        tv_exit.setOnClickListener(this)
        // When no user is stored, every user?. read gives null, so Glide shows the error image and
        // the text views are set to null.
        val user = StorageUtil.getLoginInfo().user
        val options = RequestOptions()
        // The memory cache is skipped while the disk cache is kept, so the avatar is decoded again
        // each time it loads.
        options.placeholder(R.mipmap.bg_head)
            .error(R.mipmap.bg_head)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this).applyDefaultRequestOptions(options)
            .load(user?.avatar).into(icon_head)
        tv_name.text = user?.userName
        tv_phone.text = user?.phone
        tv_store.text = user?.manufactorName
        // Prefixes the app's version name, so "1.2.0" is shown as "V1.2.0".
        tv_version.text = "V${AppUtils.getAppVersionName()}"
    }

    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.icon_head -> {
                // The dialog only records the chosen path; the image itself arrives later through
                // onActivityResult.
                val photoSelectDialog = PhotoSelectDialog(this)
                photoSelectDialog.setOnPathCallback(object : PhotoSelectDialog.OnPathCallback {
                    override fun onPath(path: String?) {
                        photoPath = ""
                        // A null path is stored as the text "null", which then fails the
                        // file-exists check in handlePhoto.
                        photoPath = path.toString()
                    }
                })
                photoSelectDialog.show()
            }
            R.id.tv_store -> {
            }
            R.id.tv_version -> {
            }
            R.id.tv_about_us -> {
                readyGo(AboutUsActivity::class.java)
            }
            R.id.tv_exit -> {
                // Logout steps: remove the push alias using sequence 0, clear the saved login
                // info, wipe storage, then open the login screen.
                JPushInterface.deleteAlias(context, 0)
                StorageUtil.keepLoginInfo(null)
                StorageUtil.clean()
                readyGo(LoginActivity::class.java)
            }
        }
    }

    override fun showResult(result: Any?, code: String) {
        when (code) {
            "uploadPhoto" -> {
                // The presenter returns a PhotoBean for the "uploadPhoto" code. Its URL replaces
                // the local path in photoPath so the next step can display it.
                val bean = result as PhotoBean
                photoPath = bean.url ?: ""
                // A null URL is sent as an empty string. The reply comes back through this same
                // method under the "updateUserAvatar" code.
                mPresenter?.updateUserAvatar(bean.url ?: "", "updateUserAvatar")
            }
            "updateUserAvatar" -> {
                Glide.with(this).load(photoPath).into(icon_head)
                ToastUtils.showShort("头像修改成功")
            }
        }
    }

    override fun showResult(result: Any?) {
    }

    override fun showError(errorMessage: String) {
    }

    override fun isStart() {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code no intent data is read; the path comes only from what the dialog
        // callback stored in photoPath.
        if (requestCode == 67) {
            if (resultCode == Activity.RESULT_OK) {
                handlePhoto(photoPath)
            }
        } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the last selected path is used; a result list of three paths uploads the
                // one at index 2.
                val pathList = data?.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT) as ArrayList<*>
                handlePhoto(pathList[pathList.size - 1] as String)
            }
        }
    }

    private fun handlePhoto(path: String?) {
        // Empty paths are rejected before the file-exists check, with a short toast.
        if (StringUtils.isEmpty(path)) {
            ToastUtils.showShort("图片选择路径获取失败")
            return
        }
        if (FileUtils.isFileExists(path)) {
            // The inherited dialog stays visible while compression runs and is dismissed in both
            // callbacks.
            dialog?.setTitle("压缩中...")
            dialog?.show()
            ImageLubanUtil.lubanImageZIP(context, path, object :
                ImageLubanUtil.LubanCallbackListener {
                override fun onError(e: Throwable?) {
                    dialog?.dismiss()
                    ToastUtils.showShort(e?.message)
                    // compression failed: upload the original image
                    val file = File(path!!)
                    uploadFile(file)
                }

                // A null file shows a toast and nothing is uploaded, unlike onError, which still
                // uploads the original.
                override fun onSuccess(file: File?) {
                    dialog?.dismiss()
                    if (file != null)
                        uploadFile(file)
                    else
                        ToastUtils.showShort("压缩失败，未成功返回文件")
                }

            })
        }else{
            ToastUtils.showShort("选择的图片不存在")
        }
    }

    private fun uploadFile(file: File?) {
        // The media type is always image/png, whatever format the source file has.
        val mediaType = MediaType.parse("image/png")
        val photoRequestBody = RequestBody.create(mediaType, file)
        val part = MultipartBody.Part
            .createFormData("file", file?.name, photoRequestBody)
        // The result arrives in showResult under the "uploadPhoto" code.
        mPresenter?.uploadPhoto(part, "uploadPhoto")
    }
}
