package com.obravik.maintzzcf.utils

import android.content.Context
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 多张图片压缩
 */
object CompressUtil {

    interface OnPathCallback {
        fun onBack(files: MutableList<File>)
    }

    /**
     * Compresses every path off the main thread with ImageLubanUtil and answers on it with the
     * files in the order of paths. An image that cannot be compressed is passed on as its original
     * file, so each path gives one file. A null list gives an empty one.
     */
    fun compress(context: Context, paths: List<String>?, callback: OnPathCallback) {
        Single.fromCallable {
            val files: MutableList<File> = ArrayList()
            paths?.forEach {
                files.add(
                    try {
                        ImageLubanUtil.compress(context, it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        File(it)
                    }
                )
            }
            files
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { files -> callback.onBack(files) }
    }
}
