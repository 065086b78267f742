/*
 * Hands a saved photo's path to the system media scanner so the gallery lists it.
 */
package com.obravik.maintzzcf.utils

import android.content.Context
import android.media.MediaScannerConnection

/**
 * 相册工具
 */
object AlbumUtil {

    /**
     * 把拍好的照片加入系统相册：通知媒体库扫描该文件
     */
    fun keepAlbum(context: Context, path: String?) {
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(path), null, null)
    }
}
