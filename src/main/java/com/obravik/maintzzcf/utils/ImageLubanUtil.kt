package com.obravik.maintzzcf.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * 图片压缩（代替 Luban）：按采样率缩小，再以 JPEG 质量压缩，写入应用缓存目录
 */
object ImageLubanUtil {
    /**
     * The longer side is halved until it is at most this many pixels.
     */
    private const val MAX_SIDE = 1280
    private const val QUALITY = 80
    private const val CACHE_DIR = "luban_disk_cache"

    interface LubanCallbackListener {
        fun onSuccess(file: File?)
        fun onError(e: Throwable?)
    }

    /**
     * Compresses off the main thread and answers on it, as Luban did.
     */
    fun lubanImageZIP(context: Context?, path: String?, listener: LubanCallbackListener) {
        Single.fromCallable { compress(context!!, path!!) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onSuccess(it) }, { listener.onError(it) })
    }

    /**
     * Writes a compressed JPEG copy of the image at path into the cache directory and returns it;
     * the source file is left untouched. The picture keeps its EXIF orientation, turned into the
     * pixels, since the copy carries no EXIF.
     */
    @Throws(IOException::class)
    fun compress(context: Context, path: String): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        decode(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw IOException("无法读取图片：$path")
        }
        // For example 4000x3000 gives a sample size of 4, decoding 1000x750.
        var sampleSize = 1
        while (maxOf(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        var bitmap = decode(path, options) ?: throw IOException("无法解码图片：$path")

        val degree = ExifInterface(path).rotationDegrees
        if (degree != 0) {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated != bitmap) bitmap.recycle()
            bitmap = rotated
        }

        val dir = File(context.cacheDir, CACHE_DIR)
        if (!FileUtil.createOrExistsDir(dir.path)) {
            throw IOException("无法创建缓存目录：$dir")
        }
        // Encoded in memory first, then written out in one go.
        val bytes = ByteArrayOutputStream()
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, bytes)) {
                throw IOException("图片压缩失败：$path")
            }
        } finally {
            bitmap.recycle()
        }
        val file = File.createTempFile("luban", ".jpg", dir)
        try {
            file.writeBytes(bytes.toByteArray())
        } catch (e: IOException) {
            file.delete()
            throw e
        }
        return file
    }

    /**
     * BitmapFactory.decodeFile in the form of a stream the app opens and closes itself.
     */
    private fun decode(path: String, options: BitmapFactory.Options): Bitmap? {
        return File(path).inputStream().use { BitmapFactory.decodeStream(it, null, options) }
    }
}
