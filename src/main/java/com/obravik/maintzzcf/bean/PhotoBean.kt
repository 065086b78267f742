/*
 * Holds the address of one uploaded image; url stays null until it is filled.
 */
package com.obravik.maintzzcf.bean

/**
 * 单张图片上传结果
 */
class PhotoBean {
    var url: String? = null
}
