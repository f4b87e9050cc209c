/*
 * Formats log entries as "title -> msg" and passes them to BitmapSaver.writeTextFile for the
 * documents directory. Entries are written either on the calling thread or through the executor
 * from AppConstants.getSingleExecutor. getLogFilePath joins that directory, a BitmapSaver file
 * name and ".txt".
 */
package app.util

import app.constant.AppConstants

object LogWriter {
    // 将日志写入单例线程中
    fun writeLogAsync(title: String, msg: String) {
        AppConstants.getSingleExecutor().execute { writeLogLine(title, msg) }
    }

    // 实现写入 key-value 字符串
    fun writeLogLine(title: String, msg: String) {
        BitmapSaver.writeTextFile(AppConstants.documentsDir, title + " -> " + msg)
    }

    // 獲取文件路徑
    fun getLogFilePath(): String {
        return AppConstants.documentsDir + BitmapSaver.getFileName() + ".txt"
    }
}
