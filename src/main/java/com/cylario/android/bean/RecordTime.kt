package com.cylario.android.bean

/**
 * Seconds recorded so far.
 */
class RecordTime(val time: Int)
