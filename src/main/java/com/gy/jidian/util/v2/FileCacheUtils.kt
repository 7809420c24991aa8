/*
 * Empties and measures on-disk caches. cleanInternalCache deletes everything inside the app's
 * cache directory. getCacheSize adds up a folder tree with getFolderSize and turns the byte total
 * into a short string with a unit through getFormatSize.
 */
package com.gy.jidian.util.v2

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.text.DecimalFormat

object FileCacheUtils {
    private lateinit var df:DecimalFormat

    fun cleanInternalCache(context: Context) {
        deleteFilesByDirectory(context.cacheDir)
    }

    /**
     * Only the directory's children are removed, not the directory itself; deleteRecursively also
     * removes subfolders together with their contents.
     */
    private fun deleteFilesByDirectory(directory: File?) {
        if (directory != null && directory.exists() && directory.isDirectory) {
            for (item in directory.listFiles()) {
                item.deleteRecursively()
            }
        }
    }

    @Throws(Exception::class)
    fun getCacheSize(file: File): String {
        return getFormatSize(getFolderSize(file).toDouble())
    }

    /**
     * Divides by 1024 until the value falls below 1 in the next unit, then rounds half up to two
     * places; for example, 1536.0 gives kiloByte 1.5 and megaByte under 1, so the result is
     * "1.50K", while 512.0 gives "512.00B".
     */
    fun getFormatSize(size: Double): String {
        // The shared formatter is rebuilt on each call, so it is always set before it is used.
        df = DecimalFormat("0.00")
        val kiloByte = size / 1024
        val fileSizeString = df.format(size)

        if (kiloByte < 1)
            return "${fileSizeString}B"

        val megaByte = kiloByte / 1024
        if (megaByte < 1)
            return "${BigDecimal(kiloByte)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()}K"

        val gigaByte = megaByte / 1024
        if (gigaByte < 1)
            return "${BigDecimal(megaByte)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()}M"

        val teraBytes = gigaByte / 1024
        return if (teraBytes < 1)
            "${BigDecimal(gigaByte)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()}G"
        else
            "${BigDecimal(teraBytes)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString()}T"
    }

    /**
     * Sums file lengths, recursing into subdirectories; if listFiles gives null, as for a plain
     * file, the loop throws and the catch returns what was summed so far, which is 0 at the top
     * level.
     */
    fun getFolderSize(file: File): Long {
        var size = 0L
        try {
            for (item in file.listFiles()) {
                size += if (item.isDirectory) getFolderSize(item) else item.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

}
