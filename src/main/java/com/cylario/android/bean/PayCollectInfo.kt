package com.cylario.android.bean

/**
 * One voice-collection task as its page shows it.
 */
class PayCollectInfo(val id: Int, val title: String?, val desc: String?)
