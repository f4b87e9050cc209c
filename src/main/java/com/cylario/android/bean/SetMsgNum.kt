package com.cylario.android.bean

/**
 * Unread counts of personal messages and of notices.
 */
class SetMsgNum(val personNum: Int, val noticeNum: Int)
