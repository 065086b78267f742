/*
 * Shows a phone-and-password login screen and also lets the user sign in through WeChat
 * authorization. Tapping login checks the two fields, sends them to the presenter under the tag
 * "login", and the presenter answers through showResult with that same tag. The WeChat path sends
 * an auth request, gets the code back as an EventBus event, and sends it to the presenter under
 * "loginWx". Both paths save the returned LoginBean and open MainActivity. The EventBus
 * registration made in initEventAndData is released in onDestroy, so WeChat events only reach a
 * live screen.
 */
package com.obravik.maintzzcf.ui.login.view

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.LoginBean
import com.obravik.maintzzcf.commons.Router
import com.obravik.maintzzcf.network.Api
import com.obravik.maintzzcf.ui.main.view.MainActivity
import com.obravik.maintzzcf.utils.AppInfoUtil
import com.obravik.maintzzcf.utils.StorageUtil
import com.obravik.maintzzcf.utils.eventbus.EventBusBean
import com.obravik.maintzzcf.utils.eventbus.EventBusCode
import com.obravik.maintzzcf.utils.eventbus.EventBusUtil

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.Subscribe

import com.obravik.maintzzcf.ui.login.presenter.ILoginContract
import com.obravik.maintzzcf.ui.login.presenter.LoginPresenter

class LoginActivity : BaseMvpActivity<ILoginContract.Presenter>(), ILoginContract.View {

    override fun initPresenter(): ILoginContract.Presenter {
        return LoginPresenter(this)
    }

    /**
     * A null token counts as empty, so only a non-empty saved token jumps straight to
     * MainActivity.
     */
    override fun isStart() {
        val token = StorageUtil.getLoginInfo().token
        if((if (token == null) "" else token) != "") {
            readyGo(MainActivity::class.java)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getStatusBarView(): View? {
        return null
    }

    /**
     * Closes every other activity so that this login screen is the only one left on the back
     * stack.
     */
    override fun initEventAndData() {
        BarUtils.transparentStatusBar(this)
        EventBusUtil.register(this)
        ActivityUtils.finishAllActivitiesExceptNewest()

        tv_forget_password.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        wxLoginLinearLayout.setOnClickListener(this)
        val options = RequestOptions()
            .transform(RoundedCorners(30))
        Glide.with(this).load(R.mipmap.ic_launcher).apply(options).into(image)
        // Both underlines start in the unfocused grey, and the focus listeners set up below switch
        // them to blue.
        view_line_phone.setBackgroundColor(ContextCompat.getColor(this, R.color.color_EFF1F2))
        view_line_password.setBackgroundColor(ContextCompat.getColor(this, R.color.color_EFF1F2))
        configPhone()
        configPassword()

        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
            }

        })
    }

    private fun configPhone() {
        // Turns the phone underline blue while the field has focus and back to grey when it loses
        // focus.
        et_phone.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    view_line_phone.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.blue))
                } else {
                    view_line_phone.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.color_EFF1F2))
                }
            }

        }
        // The clear button shows only while the field holds text, so an empty field never offers a
        // delete action.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "") {
                    lin_delete_phone.visibility = View.GONE
                } else {
                    lin_delete_phone.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        lin_delete_phone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Setting the text to empty fires afterTextChanged above, which then hides this
                // clear button again.
                et_phone.setText("")
            }

        })
    }

    /**
     * Works like configPhone, but uses the password field, its underline and its clear button.
     */
    private fun configPassword() {
        et_password.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    view_line_password.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.blue))
                } else {
                    view_line_password.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, R.color.color_EFF1F2))
                }
            }
        }
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() == "") {
                    lin_delete_password.visibility = View.GONE
                } else {
                    lin_delete_password.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        lin_delete_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                et_password.setText("")
            }

        })
    }

    private fun changeIpDialog() {
        val hostNames = arrayOf("测试", "正式", "小明")
        val list = ArrayList<String>().apply {
            add("http://10.87.127.40:8785") //测试
            add("http://app.example") //正式
            add("http://10.87.108.30:9785") //测试
        }
        var index = -1
        for (i in list.indices) {
            if (list[i] == Router.HOST) {
                index = i
            }
        }
        AlertDialog.Builder(this).setTitle("请选择")
            .setSingleChoiceItems(
                hostNames, index
            ) { dialog, which ->
                dialog.dismiss()
                Router.HOST = list[which]
                StorageUtil.keepHost(list[which])
                Api.initRetrofit()
            }
            .setNegativeButton("取消", null)
            .show()
            .setCanceledOnTouchOutside(false)
    }

    /**
     * Sends each click to its action by view id; a null view or an unknown id does nothing.
     */
    override fun onWidgetClick(view: View?) {
        when (view?.id) {
            R.id.tv_forget_password -> readyGo(ForgetPasswordActivity::class.java)
            R.id.tv_login -> {
                // The phone check runs first, so at most one error toast shows per tap.
                if (!checkPhone()) return
                if (!checkPassword()) return
                val map = HashMap<String, String>()
                map["userName"] = et_phone.text.toString()
                map["password"] = et_password.text.toString()
                // The "login" tag is sent back unchanged in showResult, where it picks the login
                // branch.
                mPresenter?.login(map, "login")

            }
            R.id.wxLoginLinearLayout -> {
                // The notice flag is false until the user confirms the dialog once, so the
                // reminder appears only until that first confirmation.
                if (StorageUtil.getWxNotice()) {
                    openWxHuaWei()
                } else {
                    AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("请先确保您手机已安装微信应用")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                openWxHuaWei()
                                // The flag is saved after the request is sent, so later taps skip
                                // the dialog.
                                StorageUtil.keepWxNotice(true)
                            }
                        })
                        .show()
                }

            }
        }
    }

    private fun openWx() {
        if (AppInfoUtil.isExist(this, "com.tencent.mm")) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "none"
            api?.sendReq(req)
        } else {
            ToastUtils.showShort("请安装微信客户端")
        }
    }

    /**
     * Builds a SendAuth request asking for the userinfo scope. Any exception thrown while creating
     * the API or sending is caught and shown as a toast instead of crashing. The authorization
     * code does not come back here; it arrives later through onAuthorization.
     */
    private fun openWxHuaWei() {
        try {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "none"
            api?.sendReq(req)
        } catch (e: Exception) {
            ToastUtils.showShort("请安装微信客户端")
        }

    }

    /**
     * Holds the WeChat API handle, created again on each authorization attempt.
     */
    private var api: IWXAPI? = null

    /**
     * Time in milliseconds of the last back press. It starts at 0, so the first press always shows
     * the toast instead of exiting.
     */
    private var exitTime: Long = 0
    private var clickCount = 0

    /**
     * Returns false and shows a toast when the field is empty or not exactly 11 characters long.
     * Only the length is checked, not the digits. Example: "1380013800" has 10 characters and is
     * rejected.
     */
    private fun checkPhone(): Boolean {
        if (et_phone.text.toString() == "") {
            ToastUtils.showShort("请输入手机号码")
            return false
        }
        if (et_phone.text.toString().length != 11) {
            ToastUtils.showShort("手机号码长度不正确")
            return false
        }
        return true
    }

    /**
     * Needs at least 6 characters. Example: "abc12" has 5 characters and is rejected, while
     * "abc123" passes.
     */
    private fun checkPassword(): Boolean {
        if (et_password.text.toString() == "") {
            ToastUtils.showShort("请输入密码")
            return false
        }
        if (et_password.text.toString().length < 6) {
            ToastUtils.showShort("密码不能少于6位")
            return false
        }
        return true
    }

    override fun showError(errorMessage: String) {

    }

    override fun showResult(obj: Any?) {
    }

    /**
     * Picks a branch by the tag given to the presenter call. Both branches cast obj to LoginBean,
     * so a different type for these tags would throw. Unknown tags are ignored.
     */
    override fun showResult(obj: Any?, code: String) {
        when (code) {
            "login" -> {
                val loginBean = obj as LoginBean
                ToastUtils.showShort("登录成功")
                // The login info is saved before MainActivity opens, so that screen and isStart
                // can read the token.
                StorageUtil.keepLoginInfo(loginBean)
                readyGo(MainActivity::class.java)
                // Finishing here removes the login screen, so pressing back in MainActivity cannot
                // return to it.
                finish()
            }
            "loginWx" -> {
                val loginBean = obj as LoginBean
                ToastUtils.showShort("登录成功")
                StorageUtil.keepLoginInfo(loginBean)
                readyGo(MainActivity::class.java)
                finish()
            }
        }
    }

    /**
     * Gets events posted on the bus while this screen is registered. Only the WeChat authorization
     * code is acted on.
     */
    @Subscribe
    fun onAuthorization(event: EventBusBean) {
        when (event.code) {
            // EVENT_WX_AUTHORIZATION carries the WeChat authorization code as a String; it is stored
            // before being sent for login.
            EventBusCode.EVENT_WX_AUTHORIZATION -> {
                val wxCode = event.data as String
                StorageUtil.keepWxCode(wxCode)
                loginWx(wxCode)
            }
        }
    }

    /**
     * WeChat login sends the code with an empty mobile and an empty smsCode; the result comes back
     * under the "loginWx" tag.
     */
    private fun loginWx(wxCode: String) {
        val map = HashMap<String, String>()
        map["code"] = wxCode
        map["mobile"] = ""
        map["smsCode"] = ""
        mPresenter?.loginWx(map, "loginWx")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Back must be pressed twice within 3000 ms to leave. Example: a press at t=10000 saves
     * exitTime and shows the toast. A second press at t=12500 gives a gap of 2500, which is at
     * most 3000, so the app exits. A second press at t=14000 instead resets the timer.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {//捕捉返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime <= 3000) {
                finish()
                // Ends the whole process, not just this activity.
                System.exit(0)
            } else {
                exitTime = System.currentTimeMillis()
                ToastUtils.showShort("再按一次离开车管家")
                // Returning true uses up the event, so the default back handling does not close
                // the screen on the first press.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
