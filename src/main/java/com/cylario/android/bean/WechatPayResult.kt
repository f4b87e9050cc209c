package com.cylario.android.bean

/**
 * The WeChat pay callback's error code; 0 is success.
 */
class WechatPayResult(val errCode: Int)
