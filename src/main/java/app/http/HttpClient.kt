package app.http

import java.io.File

/**
 * The app updater's HTTP client, as AppUpdater holds it; OkHttpManager implements it. Requests
 * carry a tag so cancelByTag can stop them.
 */
interface HttpClient {
    fun get(url: String, callback: StringCallback, tag: Any)

    fun download(url: String, targetFile: File, callback: DownloadCallback, tag: Any)

    fun cancelByTag(tag: Any)
}
