package com.cylario.android.bean

/**
 * Asks every open screen to re-apply the theme; enable is the light-mode flag that was chosen.
 */
class UpdateTheTheme(val enable: Boolean)
