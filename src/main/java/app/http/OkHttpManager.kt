/*
 * Wraps one OkHttpClient with 5-second timeouts and no proxy, and posts every callback to the main
 * thread. get returns a URL's body as a string. download first requests the file only to learn its
 * length, compares that with the bytes already on disk, and either reports completion at once or
 * hands off to downloadFromOffset, which asks for the rest with a byte range and appends it. Each
 * finished download goes to the AppUpdater installer, and every request carries the caller's tag
 * for cancelByTag.
 */
package app.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.updater.AppUpdater
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpManager : HttpClient {
    private val logTag = "tEST"

    /**
     * OkHttp runs enqueue callbacks on its own worker threads; posting through this main-looper
     * handler moves results onto the UI thread.
     */
    private var mainHandler: Handler? = null
    private var client: OkHttpClient? = null

    init {

        mainHandler = Handler(Looper.getMainLooper())
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.proxy(Proxy.NO_PROXY)
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.writeTimeout(5, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        client = builder.build()
        Log.e(logTag, "okhttp init success")
    }


    override fun get(url: String, callback: StringCallback, tag: Any) {
        val request = Request.Builder()
            .get()
            .url(url)
            .tag(tag)
            .build()

        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(logTag, "get fail:$e")
                mainHandler?.post(Runnable { callback.onError(e) })
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the main thread; only the result is posted.
                try {
                    val data = response.body?.string()
                    // Any status code, error responses included, reaches onSuccess with the body
                    // text; a missing body becomes an empty string.
                    mainHandler?.post(Runnable { callback.onSuccess(data ?: "") })
                } catch (e: Exception) {
                    mainHandler?.post(Runnable { callback.onError(e) })
                    Log.e(logTag, "get  onResponse Exception:$e")
                }
            }
        })
    }

    /**
     * Tags are matched with equals, and both lists are searched because an enqueued call waits in
     * queuedCalls until a dispatcher thread moves it to runningCalls.
     */
    override fun cancelByTag(tag: Any) {
        client?.dispatcher?.runningCalls()?.forEach {
            if (tag == it.request().tag()) {
                it.cancel()
                Log.e(logTag, "cancel $tag")
            }
        }
        client?.dispatcher?.queuedCalls()?.forEach {
            if (tag == it.request().tag()) {
                it.cancel()
                Log.e(logTag, "cancel $tag")
            }
        }

    }

    /**
     * The resume offset is the current size of targetFile: a missing file starts at 0 after its
     * parent directories are made, and an existing 3,000-byte file resumes at byte 3,000.
     */
    override fun download(url: String, targetFile: File, callback: DownloadCallback, tag: Any) {
        var downLoadLength: Long = 0
        if (!targetFile.exists()) {
            targetFile.parentFile.mkdirs()
        } else {
            downLoadLength = targetFile.length()
        }
        try {
            val request = Request.Builder().get().tag(tag).url(url).build()
            client?.newCall(request)?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler?.post { callback.onError(e) }
                    Log.e(logTag, "download getTotalLengthRequest fail: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only the length is used; closing without reading the body frees the
                    // connection while the status stays readable. The length is -1 when the server
                    // sends none, and a missing body counts as 0.
                    val conentLength = response.body?.contentLength() ?: 0L
                    response.close()
                    Log.e(logTag, "downLoadLength($downLoadLength) >>> conentLength($conentLength")
                    // An error status or an unknown length (-1) is never a finished download.
                    if (!response.isSuccessful) {
                        mainHandler?.post { callback.onError(IOException("HTTP ${response.code}")) }
                    } else if (conentLength >= 0 && downLoadLength >= conentLength) {
                        // e.g. 10,000 bytes on disk against a reported 10,000: nothing is
                        // transferred and progress jumps straight to 100.
                        Log.e(
                            logTag,
                            "downLoadLength($downLoadLength) == conentLength($conentLength"
                        )
                        grantFileAccess(targetFile)//赋予可读可写权限
                        mainHandler?.post {
                            callback.onProgress(100)
                            callback.success()
                            // Installing right after success means every download completed
                            // through this class is handed to the updater as an APK.
                            AppUpdater.getInstance().updater.installApk(targetFile)
                        }
                    } else {
                        // e.g. 3,000 bytes on disk against 10,000 reported: bytes from 3,000
                        // onward are requested, with 10,000 kept as the total for progress.
                        Log.e(
                            logTag,
                            "downLoadLength($downLoadLength) != conentLength($conentLength"
                        )
                        //没有下载完 走续传
                        downloadFromOffset(
                            url,
                            downLoadLength,
                            conentLength,
                            targetFile,
                            callback,
                            tag
                        )
                    }
                }
            })
        } catch (e: IOException) {

            e.printStackTrace()
        }
    }

    /**
     * 指定下载起始位置
     *
     * @param url 资源链接地址
     * @param start        从start处开始下载
     * @param totalLength  总文件大小(用来设置进度条)
     * @param targetFile   目标文件
     * @param callback     下载结果的回调
     */
    private fun downloadFromOffset(
        url: String,
        start: Long,
        totalLength: Long,
        targetFile: File,
        callback: DownloadCallback,
        tag: Any
    ) {
        val request = Request.Builder()
            .get().url(url)
            .tag(tag)
            .addHeader("RANGE", "bytes=$start-")
            .build()
        client?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler?.post { callback.onError(e) }
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                Log.e(logTag, "conentLength2 :" + response.body?.contentLength())
                var inputStream: InputStream? = null
                var accessFile: RandomAccessFile? = null
                try {
                    inputStream = response.body?.byteStream()
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    // A server that ignores the range sends the whole file (200, not 206).
                    val from = if (response.code == 206) start else 0L
                    accessFile = RandomAccessFile(targetFile, "rw")
                    // Truncating at the write position drops bytes past it, so when a 200 response
                    // restarts at 0 the old partial content is cleared before the full body is
                    // written.
                    accessFile.setLength(from)
                    accessFile.seek(from)    //指定从文件的某处开始写入
                    val bytes = ByteArray(8192)
                    var len = 0
                    var offset: Int = 0 //增量
                    var totalProgress = -1
                    // Cancellation is checked before each 8 KB read; a cancelled call leaves the
                    // partial file, and the next download resumes from its length.
                    while (!call.isCanceled()) {
                        len = inputStream!!.read(bytes)
                        if (len != -1) {
                            accessFile.write(bytes, 0, len)
                            offset += len
                            // Progress covers the whole file: with start 3,000, totalLength 10,000
                            // and 2,000 bytes read here, rate is 5,000 / 10,000 and progress is
                            // 50.
                            val rate = 1.0f * (offset + from) / totalLength
                            val progress = (rate * 100).toInt()
                            // Only a change in the whole percent is posted, so the main thread
                            // gets about one message per percent rather than one per buffer.
                            if (progress != totalProgress) {
                                totalProgress = progress
                                mainHandler?.post { callback.onProgress(progress) }
                            }
                            Log.e(
                                "123123123",
                                offset.toString() + "  , " + start + " ," + totalLength
                            )
                        } else {
                            break
                        }
                    }
                    // A cancelled transfer reports neither success nor error, here or in the catch
                    // below.
                    if (!call.isCanceled()) {
                        grantFileAccess(targetFile) //赋予可读可写权限
                        mainHandler?.post {
                            callback.success()
                            AppUpdater.getInstance().updater.installApk(targetFile)
                        }
                    }
                } catch (e: Exception) {
                    if (!call.isCanceled()) {
                        e.printStackTrace()
                        mainHandler?.post { callback.onError(e) }
                    }
                } finally {
                    inputStream?.close()
                    accessFile?.close()
                }
            }
        })
    }

    /**
     * Makes the file executable and readable by every user and writable only by its owner; the
     * setters' boolean results are ignored, so a refused change passes silently.
     */
    private fun grantFileAccess(file: File) {
        try {
            file.setExecutable(true, false)
            file.setWritable(true, true)
            file.setReadable(true, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
