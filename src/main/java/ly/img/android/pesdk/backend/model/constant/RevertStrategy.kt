package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is restored when the user reverts a change.
 */
enum class RevertStrategy {
    /** The value is immutable (or a primitive) and is restored by assigning the saved value. */
    PRIMITIVE,

    /** The value is not part of the revertible state and is left as it is. */
    NONE,

    /** The value is mutable; a copy is saved and the copy is restored. */
    CLONE_REVERT
}
