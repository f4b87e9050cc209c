package com.cylario.android.bean

/**
 * Pauses (true) or resumes (false) the fish pond animation.
 */
class PauseResumeFish(val pause: Boolean)
