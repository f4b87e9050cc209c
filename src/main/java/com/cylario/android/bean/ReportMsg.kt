package com.cylario.android.bean

/**
 * The text typed into the report dialog.
 */
class ReportMsg(val msg: String)
