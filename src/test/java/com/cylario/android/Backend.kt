package com.cylario.android

import android.content.Context
import android.os.Looper
import app.util.UserManager
import com.cylario.android.bean.ResultForUserInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/server/backend.py) that the build starts on loopback, for tests:
 * its state, the SMS it sends, and a logged-in user stored the way the login screen stores it.
 */
object Backend {
    const val URL = "http://127.0.0.1:8321/"
    private val log = File(System.getProperty("backend.log", "target/backend.log"))

    fun post(path: String, form: Map<String, String> = emptyMap(), token: String? = null): JsonObject {
        val connection = URL(URL + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        val body = form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    fun get(path: String, token: String? = null): JsonObject {
        val connection = URL(URL + path).openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        return connection.inputStream.use { JsonParser.parseString(it.reader().readText()).asJsonObject }
    }

    /** Puts the stand-in back to its seed data. */
    fun reset() {
        post("test/reset")
    }

    /** The last code the stand-in sent to [phone], read from its log as the phone would get it. */
    fun smsCode(phone: String): String {
        val sent = Regex("SMS to $phone: (\\d+)")
        return log.readLines().mapNotNull { sent.find(it) }.last().groupValues[1]
    }

    /** How many times the stand-in has served GET [path] (e.g. "media/tone/262/10.wav"), by its log. */
    fun served(path: String): Int = log.readLines().count { it.endsWith(" GET /$path -> 200") }

    /** Logs [phone]'s account in by SMS and stores it the way PhoneNumLoginActivity does. */
    fun login(context: Context, phone: String = "13800000001"): ResultForUserInfo.DataBean {
        post("api/sms/send", mapOf("phone" to phone, "type" to "LOGIN"))
        val answer = post("api/login", mapOf("type" to "1", "phone" to phone, "sms_code" to smsCode(phone)))
        val account = answer.getAsJsonArray("data")[0].asJsonObject
        val user = Gson().fromJson(account, ResultForUserInfo.DataBean::class.java)
        UserManager.saveUserInfo(context, user)
        UserManager.saveToken(context, account["token"].asString)
        return user
    }

    /** Publishes a work of [seconds] for topic [listId] as the user of [token], the way the voice
     *  collection does: a storage slot (api/upload/token), the file upload, then api/works. */
    fun addWork(token: String, listId: Int = 11, seconds: Int = 30) {
        val slot = post("api/upload/token", mapOf("type" to "audio.aac", "limit" to "1"), token)
            .getAsJsonArray("data")[0].asJsonObject
        val b = "backend-test"
        val fields = listOf("key", "x-obs-acl", "content-type", "policy", "accessKeyId", "signature")
        val body = fields.joinToString("") {
            "--$b\r\nContent-Disposition: form-data; name=\"$it\"\r\n\r\n" +
                slot[if (it == "content-type") "contentType" else it].asString + "\r\n"
        } + "--$b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"take.aac\"\r\n\r\ntake\r\n--$b--\r\n"
        val connection = URL(URL + "upload").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
        connection.outputStream.use { it.write(body.toByteArray()) }
        check(connection.responseCode == 204) { "upload refused" }
        val url = slot["url"].asString
        post("api/works", mapOf("url" to url, "duration" to "$seconds", "list_id" to "$listId"), token)
    }

    /** Runs the main looper until [done] holds: answers come back from RxJava's io threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }
}
