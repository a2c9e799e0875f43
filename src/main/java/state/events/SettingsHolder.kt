/*
 * Adds to StateHolder a class-keyed settings lookup and getHistory, which returns an EditorMode.
 */
package state.events

import ly.img.android.pesdk.backend.model.state.manager.Settings
import core.EditorMode

interface SettingsHolder : StateHolder {
    fun <StateClass : Settings<*>> getSettings(stateClass: Class<StateClass>?): StateClass
    fun getHistory(): EditorMode
}
