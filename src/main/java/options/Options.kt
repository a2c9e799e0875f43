package options

/**
 * Registers design options in the set of listeners that a design re-seeds before each layout.
 */
object Options {
    /** Adds [option] to [set] and returns it, so an option is declared and registered at once. */
    @JvmStatic
    fun <T : UpdateListener> register(option: T, set: MutableSet<UpdateListener>): T {
        set.add(option)
        return option
    }
}

/**
 * A choice among the items that [extract] gives (read at each draw, so the items may be set after
 * the option is made). [next] draws a new item on every call; [value] is drawn once per seed and
 * then kept until the next [update].
 */
abstract class SeededChoice<T> : PseudoRandom() {
    private var current: T? = null
    private var hasCurrent = false

    protected abstract fun draw(): T

    override fun update(seed: Long) {
        super.update(seed)
        hasCurrent = false
        current = null
    }

    fun next(): T = draw()

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() {
            if (!hasCurrent) {
                current = draw()
                hasCurrent = true
            }
            return current as T
        }

    fun value(): T = value
}

/** Picks one element of the array [extract] gives. */
open class ArrayProvider<T>(private val extract: () -> Array<T>) : SeededChoice<T>() {
    override fun draw(): T {
        val items = extract()
        return items[nextInt(items.size)]
    }
}

/** Picks one element of the list [extract] gives. */
open class ListOption<T>(private val extract: () -> List<T>) : SeededChoice<T>() {
    override fun draw(): T = pick(extract())
}

/** Picks a number of the range [extract] gives, both ends included. */
open class RangeOption(private val extract: () -> IntRange) : SeededChoice<Int>() {
    override fun draw(): Int = nextInt(extract())
}

/**
 * A yes/no choice, true with the odds [trueWeight] : [falseWeight] (even by default).
 */
open class BooleanOption(
    private val trueWeight: Int = 1,
    private val falseWeight: Int = 1
) : SeededChoice<Boolean>() {
    init {
        if (trueWeight < 0 || falseWeight < 0 || trueWeight + falseWeight == 0) {
            throw IllegalArgumentException("weights must be non-negative and not both zero")
        }
    }

    override fun draw(): Boolean = nextBoolean(trueWeight, falseWeight)
}
