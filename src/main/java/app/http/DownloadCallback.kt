package app.http

/**
 * Progress (0-100) and outcome of HttpClient.download, on the main thread.
 */
interface DownloadCallback {
    fun onProgress(progress: Int)

    fun onError(error: Throwable)

    fun success()
}
