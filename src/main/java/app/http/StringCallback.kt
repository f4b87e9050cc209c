package app.http

/**
 * Result of HttpClient.get, on the main thread: the response body, or the failure.
 */
interface StringCallback {
    fun onSuccess(result: String)

    fun onError(error: Throwable)
}
