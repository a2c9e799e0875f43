package reflect

import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * A reference to a state class, held either as the class itself or by its name, so a state can be
 * named before its class is loaded (see ClassResolver.resolve).
 */
class StateClassRef<T : StateModel<*>> private constructor(
    private val stateClass: Class<T>?,
    val className: String
) {
    constructor(stateClass: Class<T>) : this(stateClass, stateClass.name)

    constructor(className: String) : this(null, className)

    /**
     * The referenced class, loaded by name on the first call when the reference was made from a
     * name.
     */
    @Suppress("UNCHECKED_CAST")
    val type: Class<T> by lazy { stateClass ?: Class.forName(className) as Class<T> }
}
