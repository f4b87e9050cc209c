package app.fish.listener

/**
 * What a fish reports while it is moved about the pond.
 */
interface FishListener {
    fun onFishTouched(id: Int)
    fun onFishArrived(id: Int)
    fun onWanderStart()
}
