/*
 * Signs request content as the lowercase hex MD5 of its UTF-8 bytes: 16 digest bytes give 32
 * characters.
 */
package app.common

import java.security.MessageDigest

/**
 * 接口签名
 */
object SignUtils {

    /**
     * 签名：输入串 UTF-8 字节的 MD5，32 位小写十六进制
     */
    fun sign(content: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            // The and 0xff turns a negative byte such as -1 into 255, so it prints as ff.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
