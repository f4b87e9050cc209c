/*
 * Holds paging state for list view models: a numeric page, a string page, a pending list and a
 * hasMore flag. Any list assignment, null included, sets hasMore to true, and takeList resets it
 * to false.
 */
package com.cylario.android.vm.model

import androidx.lifecycle.ViewModel

/**
 * 业务ViewModel的基类
 */
open class BaseViewModel<T> : ViewModel() {
    var page = 1
    var requestPage = "-1"
    var list: MutableList<T>? = null
        set(value) {
            field = value
            hasMore = true
        }

    var hasMore = false

    fun setListAndPage(list: MutableList<T>?, page: Int) {
        this.list = list
        this.page = page
        hasMore = true
    }

    fun setListAndRequestPage(list: MutableList<T>?, requestPageString: String) {
        this.list = list
        requestPage = requestPageString
        hasMore = true
    }

    /**
     * Returns a new list that is never null, then clears and drops the stored list, so a second
     * call returns an empty list.
     */
    fun takeList(): List<T>? {
        val list = ArrayList<T>()
        this.list?.let { list.addAll(it) }
        this.list?.clear()
        this.list = null
        hasMore = false
        return list
    }
}
