/*
 * Checks a photo file against a set of allowed extensions, a byte limit and a minimum pixel size.
 * It runs every check and collects each failure, rather than stopping at the first. getErrorString
 * turns those failures into string resource ids for display.
 */
package com.obsatro.mydrive.gui.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import com.obsatro.mydrive.R
import java.io.File
import java.util.Locale

object ImageValidator {

    val supportedFileTypes = arrayOf("png", "jpg", "jpeg", "gif")
    /**
     * 20 × 1024 × 1024 bytes.
     */
    const val maximumFileSize = 20971520 // 20mb
    val minimumResolution = Point(1600, 800)

    enum class ValidatorError {
        ERROR_FILETYPE,
        ERROR_FILESIZE,
        ERROR_IMAGESIZE,
        ERROR_UNKNOW
    }

    fun validate(photo: File): ArrayList<ValidatorError> {
        val list = ArrayList<ValidatorError>()

        // The other checks still run on a missing file. Its length reads as 0, so the size check
        // passes, but it cannot be decoded, so the resolution check also fails.
        if (!photo.exists()) {
            list.add(ValidatorError.ERROR_UNKNOW)
        }

        if (failsFileTypeCheck(photo)) {
            list.add(ValidatorError.ERROR_FILETYPE)
        }
        if (failsFileSizeCheck(photo)) {
            list.add(ValidatorError.ERROR_FILESIZE)
        }
        if (failsResolutionCheck(photo)) {
            list.add(ValidatorError.ERROR_IMAGESIZE)
        }

        return list
    }

    private fun failsResolutionCheck(file: File): Boolean {
        // A file that cannot be decoded counts as too small. The whole image is decoded into
        // memory just to read its size.
        val bitmap: Bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return true
        // Both sides must meet the minimum: 1920×1080 passes, but 1080×1920 fails because its
        // width is below 1600.
        return bitmap.width < minimumResolution.x || bitmap.height < minimumResolution.y
    }

    private fun failsFileSizeCheck(file: File): Boolean {
        return file.length() > maximumFileSize
    }

    private fun failsFileTypeCheck(file: File): Boolean {
        // With no dot, lastIndexOf gives -1, so the whole path is taken as the extension and the
        // check fails.
        val fileExtension = file.absolutePath.substring(file.absolutePath.lastIndexOf(".") + 1)
        return !supportedFileTypes.contains(fileExtension.lowercase(Locale.US))
    }

    /**
     * Returns one resource id for each error, in the same order.
     */
    fun getErrorString(errors: ArrayList<ValidatorError>): List<Int> {
        return errors.map {
            when (it) {
                ValidatorError.ERROR_FILETYPE -> R.string.tt_mobile_enrich_photo_error_filetype
                ValidatorError.ERROR_FILESIZE -> R.string.tt_mobile_enrich_photo_error_filesize
                ValidatorError.ERROR_IMAGESIZE -> R.string.tt_mobile_enrich_photo_error_dimensions
                else -> R.string.tt_widget_other_error
            }
        }
    }
}
