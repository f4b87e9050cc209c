package audio

/**
 * How a finished recording is handed back: the path of the file, or why there is none.
 */
interface TranscodeCallback {
    fun onFailed(msg: String?)
    fun onSuccess(outPath: String)
}
