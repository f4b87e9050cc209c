package com.cylario.android.bean

/**
 * Posted after a login has stored the user, so screens reload the user info.
 */
class GetUserInfo
