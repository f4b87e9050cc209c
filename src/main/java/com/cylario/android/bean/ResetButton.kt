package com.cylario.android.bean

/**
 * The continue/restart dialog closed without a choice: the play button goes back.
 */
class ResetButton
