package com.cylario.android.bean

/**
 * Posted when teen mode was switched or its use time was read; isOpen is the flag the poster passes.
 */
class TeenModeChange(val isOpen: Boolean)
