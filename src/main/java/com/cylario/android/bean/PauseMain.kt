package com.cylario.android.bean

/**
 * Asks the home screen to pause its own playback before another screen plays.
 */
class PauseMain
