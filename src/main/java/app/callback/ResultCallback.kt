package app.callback

/**
 * 请求结果回调：ApiClient 在主线程上先回调 onSuccess（或 onError，带错误信息），最后 onComplete
 */
interface ResultCallback<T> {
    fun onSuccess(t: T)

    fun onError(msg: String)

    fun onComplete()
}
