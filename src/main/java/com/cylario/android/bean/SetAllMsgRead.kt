package com.cylario.android.bean

/**
 * Marks every row of the open message lists as read.
 */
class SetAllMsgRead
