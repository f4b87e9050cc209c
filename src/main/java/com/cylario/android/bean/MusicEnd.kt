package com.cylario.android.bean

/**
 * Playback for tag ended or was stopped.
 */
class MusicEnd(val tag: String)
