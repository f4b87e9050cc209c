package com.cylario.android.bean

/**
 * A message list was refreshed: the total unread count is to be fetched again.
 */
class RefreshTotalMsg
