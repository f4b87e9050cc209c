package com.cylario.android.bean

/**
 * One tile of the attachment picker: type 0 is the add tile, type 1 a picked picture or video at
 * url (a local path).
 */
class VideoPicData(val type: Int, val isVideo: Boolean, val url: String)
