/*
 * Parcelable holder that returns state models looked up by a class reference.
 */
package state.events

import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.StateModel as c_2
import reflect.StateClassRef as ClassReference

interface StateHolder : Parcelable {
    fun <StateClass : c_2<*>> getState(stateClass: ClassReference<StateClass>?): StateClass
}
