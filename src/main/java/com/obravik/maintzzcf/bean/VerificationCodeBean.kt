package com.obravik.maintzzcf.bean

/**
 * 短信验证码发送结果，id 随重置密码请求作为 smsId 回传
 */
class VerificationCodeBean {
    var id: String? = null
}
