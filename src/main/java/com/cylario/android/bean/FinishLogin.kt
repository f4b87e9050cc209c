package com.cylario.android.bean

/**
 * Closes the login screen after a login finished elsewhere.
 */
class FinishLogin
