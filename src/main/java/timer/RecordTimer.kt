package timer

import android.os.CountDownTimer

/**
 * Counts down millisInFuture ms in steps of countDownInterval on the thread that starts it (which
 * needs a Looper), reporting to its listener.
 */
class RecordTimer(private val millisInFuture: Long, private val countDownInterval: Long) {

    private var listener: RecordTimerListener? = null
    private var timer: CountDownTimer? = null

    fun setListener(listener: RecordTimerListener?) {
        this.listener = listener
    }

    /**
     * Starts from the full time again, dropping a count-down still running.
     */
    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                listener?.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                // the count-down's last tick is 0 ms left (CountDownTimer ends without it)
                listener?.onTick(0)
                listener?.onFinish()
            }
        }.start()
    }

    /**
     * Stops a running count-down, which reports onCancel; does nothing when none runs.
     */
    fun reset() {
        val running = timer ?: return
        timer = null
        running.cancel()
        listener?.onCancel()
    }
}
