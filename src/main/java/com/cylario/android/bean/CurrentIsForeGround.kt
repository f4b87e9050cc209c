package com.cylario.android.bean

/**
 * Posted by MyApplication when the app comes to the foreground (true) or leaves it (false).
 */
class CurrentIsForeGround(val isForeground: Boolean)
