package com.cylario.android

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** A finger's tap on a SwitchButton: it toggles on the touch itself, animated. */
internal fun tap(v: View) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

/** A click on a dialog's button: they drop a click within 500 ms (wall clock) of the last one. */
internal fun clickSlowly(v: View) {
    Thread.sleep(510)
    v.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
