/*
 * Uploads a local file path to the OSS bucket through BaseApp's client and returns the request and
 * result together. putObject blocks until the upload ends. upload moves that call onto
 * Dispatchers.IO and appends an extension chosen from the MIME type. uploadSync runs on the
 * caller's thread and adds no extension. After success, both replace the request's objectKey with
 * the full public URL.
 */
package com.meldarel.youxuan.model.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.utils.IMAGE_URL
import com.meldarel.youxuan.utils.logd
import com.ypx.imagepicker.bean.MimeType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UploadHelper {
    val TAG = UploadHelper::class.java.getSimpleName()
    val BUCKET_NAME = "hedongli"
    @Throws(ClientException::class, ServiceException::class)
    suspend fun upload(url:String, mimeType: String):PutObject = withContext(Dispatchers.IO){
        logd(TAG,"thread==" + Thread.currentThread().name)
        // 构造上传请求。
        var objectKey = "hedonli/meldarel_${System.currentTimeMillis()}"
        objectKey += getFileExtension(mimeType)
        val put =
            PutObjectRequest(BUCKET_NAME, objectKey, url)
        put.setProgressCallback { request, currentSize, totalSize -> }
        // 同步调用上传。
        val putObjectResult = BaseApp.instance.oss.putObject(put)
        // 上传成功，拼接图片地址。
        val imageUrl = IMAGE_URL+put.objectKey
        logd(TAG,"imageUrl$imageUrl")
        // Callers read the public URL from objectKey, e.g. IMAGE_URL + "hedonli/meldarel_123.jpg".
        put.objectKey = imageUrl
        PutObject(put,putObjectResult)
    }

    @Throws(ClientException::class, ServiceException::class)
    fun uploadSync(url:String):PutObject{
        logd(TAG,"thread==" + Thread.currentThread().name)
        // 构造上传请求。
        var objectKey = "hedonli/meldarel_${System.currentTimeMillis()}"
        val put =
            PutObjectRequest(BUCKET_NAME, objectKey, url)
        put.setProgressCallback { request, currentSize, totalSize -> }
        // 同步调用上传。
        val putObjectResult = BaseApp.instance.oss.putObject(put)
        // 上传成功，拼接图片地址。
        val imageUrl = IMAGE_URL+put.objectKey
        logd(TAG,"imageUrl$imageUrl")
        // As in upload, objectKey now holds the URL rather than the stored key.
        put.objectKey = imageUrl
        return PutObject(put,putObjectResult)
    }

    /**
     * Matches the MIME string against each MimeType constant's toString value. Any unmatched type
     * falls back to ".png".
     */
    fun getFileExtension(mimeType: String):String{
        return when (mimeType) {
            MimeType.JPEG.toString() -> {
                ".jpg"
            }
            MimeType.PNG.toString() -> {
                ".png"
            }
            MimeType.WEBP.toString() -> {
                ".webp"
            }
            MimeType.MP4.toString() -> {
                ".mp4"
            }
            else -> ".png"
        }
    }
}
