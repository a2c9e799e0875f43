package options

/**
 * A seeded part of a text design. [update] is called with the layer's seed before each layout, so
 * the same seed gives the same choices.
 */
interface UpdateListener {
    fun update(seed: Long)
}
