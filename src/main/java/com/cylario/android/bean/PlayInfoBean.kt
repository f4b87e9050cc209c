/*
 * Holds one tagged source's current URL and its total and current position. Every field except the
 * tag can change.
 */
package com.cylario.android.bean

class PlayInfoBean(val tag: String, var currentPlayUrl: String, var total: Long, var current: Long)
