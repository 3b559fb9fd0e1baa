/*
 * Turns a local image into a compressed Base64 string inside an RxJava stream, and separately
 * decodes an image file into a Bitmap rotated to match its EXIF orientation. uploadImage
 * compresses with Luban, reads the first output file into memory and encodes it without line
 * breaks. The work runs inside map, so it happens only on subscription, with scheduling set by the
 * RxHelper.io_main transformer. One shared instance is created lazily through the companion
 * object.
 */
package com.en.libcommon.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.text.TextUtils
import android.util.Base64

import com.blankj.utilcode.util.Utils
import com.en.httputil.helper.RxHelper

import io.reactivex.Observable

import java.io.File
import java.io.FileInputStream

import top.zibin.luban.Luban

/**
 * The private constructor leaves instance as the only way to obtain the object.
 */
class UploadImageUtil private constructor() {
    /**
     * A null file throws from !! before any Observable is built; note its default threshold is
     * 100, unlike 200 in the path overload.
     */
    fun uploadImage(file: File?, sizeKb: Long = 100): Observable<String> {
        return uploadImage(file!!.absolutePath, sizeKb)
    }

    /**
     * ignoreBy sets the size in KB below which Luban skips compression, e.g. sizeKb 200 leaves a
     * 150 KB image as is; the lambda argument goes unused because path is captured directly.
     */
    fun uploadImage(path: String, sizeKb: Long = 200): Observable<String> {
        return Observable.just(path)
            .map {
                // 压缩后转成Base64字符串
                val flowable = Luban.with(Utils.getApp())
                    .load(path)
                    .ignoreBy(sizeKb.toInt())
                    .setFocusAlpha(true)
                    .get()
                // One path was loaded, so only the first result is read; an exception here or in
                // get() ends the stream through onError.
                val f = FileInputStream(flowable[0])
                // The buffer is sized to the whole file so that one array holds all the bytes to
                // encode.
                val buffer = ByteArray(flowable[0].length().toInt())
                f.read(buffer)
                f.close()
                Base64.encodeToString(buffer, Base64.NO_WRAP)
            }
            .compose(RxHelper.io_main())
    }

    //兼容图片旋转问题
    fun changeRotateImgFile(imgPath: String): Bitmap? {
        // An empty path returns null without touching the file system.
        if (TextUtils.isEmpty(imgPath)) {
            return null
        }
        var degree = 0
        try {
            //获取照片属性
            val exifInterface =
                ExifInterface(imgPath)
            //获取旋转属性
            val orientation: Int = exifInterface
                .getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
            //判断角度
            when (orientation) {
                // Only these four orientations set an angle; any other tag value falls to else and
                // keeps degree 0.
                ExifInterface.ORIENTATION_NORMAL -> degree = 0
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> {
                }
            }
            // 将图片按照某个角度进行旋转(degree为旋转角度)
            val raw = BitmapFactory.decodeFile(imgPath)
            val m = Matrix()
            m.postRotate(degree.toFloat())
            var bmp: Bitmap? =
                Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, m, true)
            // createBitmap may return the source object itself, for instance at degree 0, which is
            // why the recycle below is guarded by an identity check.
            if (bmp == null) {
                bmp = raw
            }
            // 如果两个不一样，则说明有新图生成，原始图就可以回收了
            if (raw != bmp) {
                raw.recycle()
            }
            return bmp
        } catch (e: Exception) {
            // Any failure, including a file that cannot be decoded, which makes raw null and
            // raw.width throw, is printed and leads to null.
            e.printStackTrace()
        }
        return null
    }

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls build only one instance.
         */
        val instance: UploadImageUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadImageUtil()
        }
    }
}
