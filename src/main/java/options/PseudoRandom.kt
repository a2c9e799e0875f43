package options

import java.util.Random

/**
 * A random source that restarts its sequence on every [update]: the values drawn after
 * update(seed) depend on the seed alone.
 */
open class PseudoRandom : UpdateListener {
    private var random = Random(0L)

    override fun update(seed: Long) {
        random = Random(seed)
    }

    /** A value in [range], both ends included. An empty range throws. */
    fun nextInt(range: IntRange): Int {
        if (range.isEmpty()) throw IllegalArgumentException("empty range $range")
        return range.first + random.nextInt(range.last - range.first + 1)
    }

    /** A value in 0 until [bound]. */
    fun nextInt(bound: Int): Int = random.nextInt(bound)

    fun nextBoolean(trueWeight: Int, falseWeight: Int): Boolean =
        random.nextInt(trueWeight + falseWeight) < trueWeight

    /** A random element of [list]; an empty list throws. */
    fun <T> pick(list: List<T>): T = list[nextInt(list.size)]

    fun <T> nextItem(list: List<T>): T = pick(list)
}
