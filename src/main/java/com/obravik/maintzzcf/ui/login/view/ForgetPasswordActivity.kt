/*
 * Lets a user reset a password with an SMS code. The code button and the submit button check their
 * input here, then pass a map or a ForgetPasswordBean to the presenter, tagged "sendCode" or
 * "forgetPassword". The presenter answers through showResult with the same tag. A "sendCode"
 * result stores the returned code record and starts a 60-second countdown on the button, while a
 * "forgetPassword" result shows a success toast and closes the screen. The code record's id is
 * read back at submit, and the countdown subscription is kept in one field so a new code or
 * onDestroy can dispose it.
 */
package com.obravik.maintzzcf.ui.login.view

import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.obravik.maintzzcf.R
import com.obravik.maintzzcf.base.BaseMvpActivity
import com.obravik.maintzzcf.bean.ForgetPasswordBean
import com.obravik.maintzzcf.bean.VerificationCodeBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forget_password.*

import com.obravik.maintzzcf.ui.login.presenter.ILoginContract
import com.obravik.maintzzcf.ui.login.presenter.LoginPresenter

class ForgetPasswordActivity: BaseMvpActivity<ILoginContract.Presenter>(), ILoginContract.View {

    /**
     * Holds the current countdown subscription; it is replaced on each "sendCode" result and
     * disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Set from the "sendCode" result; its id becomes smsId on submit, or "" if no code result has
     * arrived yet.
     */
    private var verificationCodeBean: VerificationCodeBean? = null

    //初始化基本控件
    override fun initEventAndData() {
        BarUtils.transparentStatusBar(this)  //顶部沉浸
        lin_return.setOnClickListener(this)  //返回上一页
        tv_code.setOnClickListener(this)  //获取验证码
        tv_submit.setOnClickListener(this) //提交
        // Each field's underline starts grey, and the config methods below turn it blue only while
        // that field has focus.
        view_line_phone.setBackgroundColor(ContextCompat.getColor(this, R.color.color_EFF1F2))
        view_line_code.setBackgroundColor(ContextCompat.getColor(this, R.color.color_EFF1F2))
        view_line_password.setBackgroundColor(ContextCompat.getColor(this, R.color.color_EFF1F2))
        configPhone()
        configCode()
        configPassword()
    }

    /**
     * The phone underline turns blue on focus and back to grey when focus leaves; configCode and
     * configPassword do the same for their own fields.
     */
    private fun configPhone(){
        et_phone.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){
                    view_line_phone.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.blue))
                }else{
                    view_line_phone.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.color_EFF1F2))
                }
            }
        }
    }
    private fun configCode(){
        et_code.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){
                    view_line_code.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.blue))
                }else{
                    view_line_code.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.color_EFF1F2))
                }
            }
        }
    }

    private fun configPassword(){
        et_password.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus){
                    view_line_password.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.blue))
                }else{
                    view_line_password.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.color_EFF1F2))
                }
            }
        }
    }
    //初始化Bar
    override fun getStatusBarView(): View? {
        return null
    }

    //数据请求错误
    override fun showError(errorMessage: String) {

    }

    //返回数据
    override fun showResult(result: Any?) {

    }

    //返回数据
    override fun showResult(result: Any?, code: String) {
        // The tag matches the one passed to the presenter in onWidgetClick and selects which
        // request this result answers.
        if ("sendCode" == code){
            // The result is cast directly, so for "sendCode" the presenter must deliver a
            // VerificationCodeBean.
            verificationCodeBean = result as VerificationCodeBean
            // The counter is local to this call and captured by the consumer, which lowers it by
            // one on every tick.
            var sec = 60
            //使用interval操作符来完成倒计时,interval操作符的作用就是,每隔多少时间发送一个数字
            //0 代表首次发送前的延迟, 1000代表间隔多少时间再发送, TimeUnit.MILLISECONDS 代表时间单位为毫秒
            // A second code stops the countdown of the first, so only one runs.
            disposable?.dispose()
            // The first tick fires at 0 ms and takes sec from 60 to 59, showing "59s" with the
            // button disabled. Later ticks follow each second until the tick that finds sec at 1,
            // which restores the label and re-enables the button, so the button stays locked for
            // about 59 seconds.
            disposable =  Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Long?> {
                        @Throws(Exception::class)
                        override fun accept(aLong: Long?) {
                            if (sec == 1){
                                sec -= 1
                                tv_code.text = "获取验证码"
                                tv_code.setBackgroundColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.transparent_photos))
                                tv_code.setTextColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.color_main))
                                tv_code.isEnabled = true
                                // Disposing from inside the consumer stops further ticks;
                                // otherwise the else branch would keep running and show "-1s",
                                // "-2s" and so on with the button disabled.
                                if (disposable != null){
                                    disposable!!.dispose()
                                }
                            }else{
                                sec -= 1
                                tv_code.text = "" + sec + "s"
                                tv_code.background = ContextCompat.getDrawable(this@ForgetPasswordActivity, R.drawable.shape_blue1)
                                tv_code.setTextColor(ContextCompat.getColor(this@ForgetPasswordActivity, R.color.white))
                                tv_code.isEnabled = false
                            }
                        }
                    })
        }else if ("forgetPassword" == code){
            ToastUtils.showShort("修改成功")
            finish()
        }
    }

    override fun onDestroy() {
        // Stops a running countdown so its ticks no longer update views after the activity is
        // destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    //初始化布局
    override fun getLayoutId(): Int {
        return R.layout.activity_forget_password
    }

    //初始化Presenter
    override fun initPresenter(): ILoginContract.Presenter {
        return LoginPresenter(this)
    }

    override fun isStart() {

    }

    //点击事件走这里
    override fun onWidgetClick(view: View?) {
        // Only these three ids are handled; any other click does nothing.
        when(view?.id){
            R.id.lin_return -> {finish()}
            R.id.tv_code -> {
                if (checkPhone()){
                    val map = HashMap<String, String>()
                    map["mobile"] = et_phone.text.toString()
                    map["type"] = "1"
                    // The countdown starts only when the presenter reports back through
                    // showResult, so the button stays clickable until then.
                    mPresenter?.sendSmsCode(map, "sendCode")
                }
            }
            R.id.tv_submit -> {
                if (checkPhone()){
                    // An empty code is rejected, but its length is not checked and nothing checks
                    // that a code was requested first.
                    if (et_code.text.toString() == ""){
                        ToastUtils.showShort("验证码不能为空")
                        return
                    }
                    if (checkPassword()){
                        val bean = ForgetPasswordBean()
                        bean.mobile = et_phone.text.toString()
                        bean.smsCode = et_code.text.toString()
                        // smsId ties this reset to the code record from the last "sendCode"
                        // result.
                        bean.smsId = verificationCodeBean?.id ?: ""
                        bean.newPassword = et_password.text.toString()
                        mPresenter?.forgetPassword(bean, "forgetPassword")
                    }
                }
            }
        }
    }

    /**
     * Checks only for an empty field and an exact length of 11 characters, so a 10-character input
     * fails; the characters themselves are not checked for digits.
     */
    private fun checkPhone(): Boolean{
        if (et_phone.text.toString() == ""){
            ToastUtils.showShort("请输入手机号码")
            return false
        }
        if (et_phone.text.toString().length != 11){
            ToastUtils.showShort("手机号码长度不正确")
            return false
        }
        return true
    }

    /**
     * Requires at least 6 characters, so "abc12" fails and "abc123" passes; no upper limit or
     * character rules are enforced.
     */
    private fun checkPassword(): Boolean{
        if (et_password.text.toString() == ""){
            ToastUtils.showShort("请输入新密码")
            return false
        }
        if (et_password.text.toString().length < 6){
            ToastUtils.showShort("新密码不能少于6位")
            return false
        }
        return true
    }
}
