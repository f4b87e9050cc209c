/*
 * Supplies an AbstractRandom whose generator is looked up on every call as the calling thread's
 * ThreadLocalRandom. No generator is stored, so one instance can be shared across threads.
 */
package app.random

import random.AbstractRandom

import java.util.concurrent.ThreadLocalRandom

/**
 * 基于 ThreadLocalRandom 的随机数实现，每次调用都使用当前线程的实例
 */
class ThreadRandom : AbstractRandom() {
    override val impl: java.util.Random
        get()  {
            return ThreadLocalRandom.current()
        }

    override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

    override fun nextInt(from: Int, until: Int): Int {
        // The result lies in [from, until), and from >= until throws IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }
}
