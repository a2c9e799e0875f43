package jvm

import ly.img.android.pesdk.backend.model.state.manager.StateModel
import reflect.StateClassRef

object ClassResolver {
    /**
     * The class a reference stands for; a reference made from a name loads the class, and an
     * unknown name throws ClassNotFoundException.
     */
    @JvmStatic
    fun <T : StateModel<*>> resolve(ref: StateClassRef<T>): Class<T> = ref.type
}
