package com.cylario.android.bean

/**
 * Index of the story entry to play; -1 empty list, -2 all heard, -3 guest limit reached.
 */
class PlayPosition(val position: Int)
