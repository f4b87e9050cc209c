package app.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.constant.AppConstants
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Writes bitmaps and text to storage: scaled pictures into the app cache (where
 * BitmapUtil.getCacheFile finds them), shared pictures into the gallery, log lines into a text file.
 */
object BitmapSaver {

    /**
     * Saves the bitmap as cacheDir/dravatecGlideCache/<name>.jpg, the file BitmapUtil.getCacheFile
     * names for the picture the name was built from, and returns its path.
     */
    fun save(bitmap: Bitmap, context: Context, name: String): String {
        val file = File(context.cacheDir.toString() + "/dravatecGlideCache", "$name.jpg")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        return file.absolutePath
    }

    /**
     * Saves the bitmap into the phone's gallery (Pictures) as a PNG. A null bitmap or context, or
     * any write failure, gives false.
     */
    fun save(bitmap: Bitmap?, context: Context?): Boolean {
        if (bitmap == null || context == null) {
            return false
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, AppConstants.imageMimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        return try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            resolver.openOutputStream(uri)?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            } ?: false
        } catch (e: Exception) {
            Log.e("BitmapSaver", "save to gallery fail->$e")
            false
        }
    }

    /**
     * Appends the text as one line to dir/<getFileName()>.txt.
     */
    fun writeTextFile(dir: String, text: String) {
        try {
            val file = File(dir, getFileName() + ".txt")
            file.parentFile?.mkdirs()
            file.appendText(text + "\n")
        } catch (e: Exception) {
            Log.e("BitmapSaver", "writeTextFile fail->$e")
        }
    }

    /**
     * Today's date, so each day's lines go to one file.
     */
    fun getFileName(): String {
        return SimpleDateFormat("yyyy-MM-dd").format(Date())
    }

    fun getBitmapFromRes(context: Context, resId: Int): Bitmap? {
        return BitmapFactory.decodeResource(context.resources, resId)
    }
}
