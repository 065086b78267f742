/*
 * Downloads one URL into the Download folder on external storage and reports its progress to a
 * DownloadListener. The url given to the constructor builds the Retrofit service through
 * ApiHelper. downloadFile then names the local file after the last path segment and queues an
 * asynchronous streaming call. On a response, it hands the body to a new thread that copies it to
 * disk. The file, path, call and thread are kept in fields, so an instance tracks only its latest
 * download.
 */
package com.obravik.maintzzcf.utils.download

import android.annotation.SuppressLint
import android.os.Environment
import android.util.Log
import com.obravik.maintzzcf.network.ApiHelper
import com.obravik.maintzzcf.utils.FileUtil
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class DownloadUtil(url:String?) {
    private var mCall: Call<ResponseBody?>? = null
    private var PATH_DOWNLOAD = Environment.getExternalStorageDirectory()
        .toString() + "/Download";

    fun downloadFile(url: String?, downloadListener: DownloadListener) {
        // The path is set only when the folder exists or can be created; otherwise mFilePath keeps
        // its earlier value, which is null on a first call, and the check below stops.
        if (FileUtil.createOrExistsDir(PATH_DOWNLOAD)) {
            val i = url?.lastIndexOf('/');
            if (i != -1) {
                // substring(i) keeps the slash, so a URL ending in /files/app.apk gives
                // PATH_DOWNLOAD + "/app.apk".
                mFilePath = PATH_DOWNLOAD + if (url != null && i != null) url.substring(i) else null;
            }
        }
        if (mFilePath.isNullOrEmpty()) {
            Log.e(TAG, "downloadVideo: 存储路径为空了");
            return
        }
        mFile = File(mFilePath!!);
        // The else branch covers a file that already exists or could not be created, and it queues
        // the same request; FileOutputStream later overwrites any old content.
        if (!FileUtil.isFileExists( mFile) && FileUtil.createOrExistsFile(mFile)) {
            if (mApi == null){
                Log.e(TAG, "downloadVideo: 下载接口为空了")
                return
            }
            mCall = mApi.download(url)
            mCall!!.enqueue(object : Callback<ResponseBody?> {

                @SuppressLint("SuspiciousIndentation")
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                        // Retrofit delivers callbacks on Android's main thread, so the blocking
                        // copy runs on its own thread, and the listener calls from that copy run
                        // there too.
                        mThread = object : Thread() {
                            override fun run() {
                                super.run()
                                writeFile2Disk(response, mFile!!, downloadListener)
                            }
                        }
                    mThread?.start()
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    t.printStackTrace()
                    downloadListener.onFailure("网络错误");
                }
            })
        } else {
            if (mApi == null){
                Log.e(TAG, "downloadVideo: 下载接口为空了")
                return
            }
            mCall = mApi.download(url)
            mCall!!.enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    mThread = object : Thread() {
                        override fun run() {
                            super.run()
                            writeFile2Disk(response, mFile!!, downloadListener)
                        }
                    }
                    mThread?.start()
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    t.printStackTrace()
                    downloadListener.onFailure("网络错误");
                }
            })
        }
    }

    private fun writeFile2Disk(
        response: Response<ResponseBody?>,
        file: File,
        downloadListener: DownloadListener
    ) {
        downloadListener?.onStart()
        var currentLength: Long = 0
        var os: OutputStream? = null
        // Retrofit leaves body() null for an unsuccessful HTTP status, so such a response ends in
        // a failure before the file is opened.
        val body = response.body() ?: run {
            downloadListener!!.onFailure("资源错误")
            return
        }
        val input = body?.byteStream()
        // An unknown length (-1, as with a chunked answer) is null here and shows no progress.
        val totalLength = body?.contentLength()?.takeIf { it > 0 }
        try {
            os = FileOutputStream(file)
            var len: Int? = null
            val buff = ByteArray(1024)
            while (input?.read(buff).also { len = it } != -1) {
                os.write(buff, 0, len!!)
                currentLength += len!!.toLong()
                totalLength?.let {
                    // Multiplying by 100 before dividing keeps precision in integer math: 1024 of
                    // 2048 bytes gives 102400 / 2048 = 50, whereas 1024 / 2048 would already be 0.
                    downloadListener?.onProgress(
                        (100 * currentLength / totalLength).toInt()
                    )
                    if ((100 * currentLength / totalLength).toInt() == 100) {
                        downloadListener .onFinish(mFilePath!!)
                    }
                }
            }
            // Without a length the download is finished when the stream ends.
            if (totalLength == null) {
                downloadListener.onFinish(mFilePath!!)
            }
        } catch (e: FileNotFoundException) {
            downloadListener!!.onFailure("未找到文件")
            e.printStackTrace()
        } catch (e: IOException) {
            downloadListener!!.onFailure("IO错误")

            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failed close of the file still lets the
            // network stream close.
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private val TAG: String = "DownloadUtil"
    private var mThread: Thread? = null
    /**
     * Built during construction from the constructor's url; when ApiHelper gives no instance this
     * stays null, and downloadFile checks for that before each call.
     */
    private val mApi= ApiHelper.getInstance()?.buildRetrofit(url)
        ?.createService(DownloadService::class.java)
    private var mFile:File? = null
    private var mFilePath:String? = null

}
