package audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import app.constant.AppConstants
import java.io.File

/**
 * Records the microphone with MediaRecorder straight into an AAC file in the cache dir, named
 * after AppConstants.audioFileName, so the finished take needs no further transcoding before upload.
 * Each take gets a file of its own: MusicService caches and resumes what it plays by path, so a take
 * written over an earlier one's file would play the earlier one back.
 */
class AudioRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    /**
     * False when a recording is already running, or when the recorder could not start (no
     * permission, microphone busy); no new recording runs then.
     */
    fun startRecord(): Boolean {
        if (recorder != null) {
            return false
        }
        val mediaRecorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
        var file: File? = null
        return try {
            file = File.createTempFile("take", AppConstants.audioFileName, context.cacheDir)
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioSamplingRate(44100)
            mediaRecorder.setAudioEncodingBitRate(128000)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            outputFile = file
            true
        } catch (e: Exception) {
            Log.e(TAG, "startRecord fail: $e")
            mediaRecorder.release()
            file?.delete()
            false
        }
    }

    /**
     * Stops the recording. A discarded take is deleted and reported to nobody; a kept one goes to
     * callback.onSuccess with its path, or to onFailed when the recorder could not finish the
     * file. Returns whether a recording was stopped cleanly.
     */
    fun stopRecord(discard: Boolean, callback: TranscodeCallback): Boolean {
        val mediaRecorder = recorder
        val file = outputFile
        recorder = null
        outputFile = null
        if (mediaRecorder == null || file == null) {
            if (!discard) {
                callback.onFailed("not recording")
            }
            return false
        }
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() throws when nothing was captured yet, e.g. right after start.
            Log.e(TAG, "stopRecord fail: $e")
            false
        } finally {
            mediaRecorder.release()
        }
        if (discard) {
            file.delete()
        } else if (stopped) {
            callback.onSuccess(file.absolutePath)
        } else {
            file.delete()
            callback.onFailed("recording failed")
        }
        return stopped
    }

    companion object {
        private const val TAG = "AudioRecorder"
    }
}
