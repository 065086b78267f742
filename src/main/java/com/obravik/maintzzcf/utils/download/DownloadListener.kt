/*
 * Callbacks for a download: its start, percent progress, failure text and saved path.
 */
package com.obravik.maintzzcf.utils.download

interface DownloadListener {
    //开始下载
    fun onStart();

    //进度回调
    fun onProgress(progress: Int);

    //失败
    fun onFailure(errorInfo: String);

    //完成回调
    fun onFinish(localPath: String);
}
