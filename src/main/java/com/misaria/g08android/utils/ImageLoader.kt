package com.misaria.g08android.utils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object ImageLoader {
    /** The picked image as the "file" part of a multipart upload. */
    fun upLoadImage(file: File?): MultipartBody.Part =
        MultipartBody.Part.createFormData("file", file!!.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
}
