package constant

/**
 * Where the voice-collection recording stands: 0 to be cancelled, 1 paused, 2 recorder failed to
 * start, 3 recording, 4 stopped. It starts at 1, so the first tap records.
 */
object RecordState {
    var state = 1
}
