package com.cylario.android.bean

/**
 * The raw result map of one Alipay payment.
 */
class AliPayResultBean(val map: Map<String, String>)
