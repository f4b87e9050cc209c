package app.fish.model

/**
 * Plain mutable state of one bubble, rewritten by BubbleView2 on each respawn.
 */
class BubbleModel {
    var id = 0
    var width = 0
    var height = 0
    var x = 0f
    var y = 0f
    var speed = 0f
}
