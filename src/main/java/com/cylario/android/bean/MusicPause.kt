package com.cylario.android.bean

/**
 * Playback for tag was paused.
 */
class MusicPause(val tag: String)
