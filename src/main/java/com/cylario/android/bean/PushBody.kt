package com.cylario.android.bean

/**
 * What a notification click carries: type, info_id and web_uri, each "" when missing.
 */
class PushBody {
    var type: String = ""
    var info_id: String = ""
    var web_uri: String = ""
}
