package timer

/**
 * What RecordTimer reports: the ms left on each tick, a reset while running, and the end.
 */
interface RecordTimerListener {
    fun onTick(l: Long)
    fun onCancel()
    fun onFinish()
}
