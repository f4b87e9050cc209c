package com.cylario.android.bean

/**
 * One picture tile: type 0 is the add tile, type 1 a picture at url (a local path or a web URL).
 */
class PicData(val type: Int, val url: String)
