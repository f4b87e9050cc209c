/*
 * Carries a music action code with a tag, a single URL and a flag for updating time. Constructors
 * without a tag use "default", and those without the flag use false. musicUrlList is never set by
 * a constructor and must be assigned afterwards.
 */
package com.cylario.android.bean

class MusicActionBean {

    val action: Int
    val tag: String
    var musicUrlList: ArrayList<String>? = null
    val musicUrl: String?
    val needUpdateTime:Boolean

    constructor(action: Int, tag: String, musicUrl: String?, needUpdateTime:Boolean) {
        this.action = action
        this.tag = tag
        this.musicUrl = musicUrl
        this.needUpdateTime = needUpdateTime
    }

    /**
     * For example, MusicActionBean(1, url) gives tag "default" and needUpdateTime false.
     */
    constructor(action: Int, musicUrl: String?) {
        this.action = action
        this.tag = "default"
        this.musicUrl = musicUrl
        this.needUpdateTime = false
    }

    constructor(action: Int, musicUrl: String?, needUpdateTime:Boolean) {
        this.action = action
        this.tag = "default"
        this.musicUrl = musicUrl
        this.needUpdateTime = needUpdateTime
    }

    constructor(action: Int, tag: String, musicUrl: String?) {
        this.action = action
        this.tag = tag
        this.musicUrl = musicUrl
        this.needUpdateTime = false
    }
}
