package com.cylario.android.bean

/**
 * One story page: its id (the pager's item id), title and description.
 */
class FragmentStroyNeedInfo(var id: Int, var title: String?, var desc: String?)
