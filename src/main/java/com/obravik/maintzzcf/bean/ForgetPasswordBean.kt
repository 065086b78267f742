/*
 * Carries the mobile number, the SMS code with its smsId, and the new password in one body.
 */
package com.obravik.maintzzcf.bean

/**
 * 忘记密码请求体
 */
class ForgetPasswordBean {
    var mobile: String? = null
    var smsCode: String? = null
    var smsId: String? = null
    var newPassword: String? = null
}
