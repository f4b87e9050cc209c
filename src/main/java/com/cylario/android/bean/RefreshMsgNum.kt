package com.cylario.android.bean

/**
 * A message of this list type was read: the unread counts are to be fetched again.
 */
class RefreshMsgNum(val type: Int)
