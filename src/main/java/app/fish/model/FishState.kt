/*
 * Mutable record of one fish's size, position, per-frame speeds, rotation angle and facing
 * direction.
 */
package app.fish.model

class FishState {
    var id = 0
    var width = 0
    var height = 0
    var x = 0f
    var y = 0f
    var speedX = 0f
    var speedY = 0f
    var angle = 0f
    var direction = Direction.LEFT
    var flipped = false
    enum class Direction {
        LEFT, RIGHT
    }
}
