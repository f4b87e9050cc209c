package com.cylario.android.bean

/**
 * Another app took the audio focus for good.
 */
class PauseByOther
