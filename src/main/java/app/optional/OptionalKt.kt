package app.optional

import java.util.Optional

/** Get value if present or null. */
val <T : Any> Optional<T>.orNull: T?
    inline get() = orElse(null)

/**
 * The default lambda runs only when the optional is empty, so a costly or throwing default is
 * never evaluated for a present value.
 */
fun <T> Optional<out T>.getOrElse(defaultValue: () -> T): T =
    if (isPresent) get() else defaultValue()

/** Get value if present or default otherwise. */
fun <T> Optional<out T>.getOrDefault(default: T): T = if (isPresent) get() else default

/** Get a sequence of a single value or empty if not present. */
val <T> Optional<out T>.asSequence: Sequence<T>
    get() = if (isPresent) sequenceOf(get()) else emptySequence()

/** Get an immutable list containing the optional value if present or empty list otherwise. */
val <T> Optional<out T>.toList: List<T>
    get() = if (isPresent) listOf(get()) else emptyList()

/** Get an immutable set containing the optional value if present or empty set otherwise. */
val <T> Optional<out T>.toSet: Set<T>
    get() = if (isPresent) setOf(get()) else emptySet()

/** Add the value from this optional to a collection if present. */
fun <T, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C {
    // Duplicates follow the destination's own add rules, so a set keeps one copy; the same
    // destination is returned for chaining.
    if (isPresent) destination.add(get())
    return destination
}
