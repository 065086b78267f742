package com.obravik.maintzzcf.bean

/**
 * 用户信息：getUserInfo 的返回，也是 LoginBean.user
 */
class UserInfoBean {
    var userName: String? = null
    var phone: String? = null
    var avatar: String? = null        //头像地址
    var manufactorName: String? = null    //所属门店
}
