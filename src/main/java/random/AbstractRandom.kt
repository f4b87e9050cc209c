package random

import kotlin.random.Random

/**
 * 以 java.util.Random 为来源的 Kotlin Random：子类给出 impl
 */
abstract class AbstractRandom : Random() {
    abstract val impl: java.util.Random

    // The upper bitCount bits of one nextInt(); 0 bits gives 0.
    override fun nextBits(bitCount: Int): Int =
        impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
