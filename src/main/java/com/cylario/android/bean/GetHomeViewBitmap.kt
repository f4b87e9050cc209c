package com.cylario.android.bean

/**
 * Asks the home screen for a snapshot of itself, answered with BackHomeViewBitmap.
 */
class GetHomeViewBitmap
