package com.cylario.android.bean

/**
 * Posted when the push service hands out a new token; the token itself is already saved.
 */
class UpdateDeviceToken
