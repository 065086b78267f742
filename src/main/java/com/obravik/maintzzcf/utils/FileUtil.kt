package com.obravik.maintzzcf.utils

import java.io.File
import java.io.IOException

/**
 * 文件工具
 */
object FileUtil {

    /**
     * True when the directory exists afterwards; a plain file at that path gives false.
     */
    fun createOrExistsDir(dirPath: String?): Boolean {
        if (dirPath.isNullOrEmpty()) return false
        val dir = File(dirPath)
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    fun isFileExists(file: File?): Boolean {
        return file != null && file.exists()
    }

    /**
     * Creates the file and its missing parent directories. True when a file exists afterwards; a
     * directory at that path gives false.
     */
    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return file.isFile
        if (!createOrExistsDir(file.parent)) return false
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
