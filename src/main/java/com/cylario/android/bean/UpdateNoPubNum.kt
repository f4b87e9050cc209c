package com.cylario.android.bean

/**
 * The stored count of unpublished stories changed.
 */
class UpdateNoPubNum
