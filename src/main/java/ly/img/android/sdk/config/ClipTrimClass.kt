/*
 * Lays out the trim view's quick option list from the configured canvas actions. When
 * canvasActions is set, applyOn passes three groups to layoutGroups: a delete icon item, a
 * play/pause switch item, and a third group that is always empty.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList as a_2
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import tu.c_2
import tu.f_2

class ClipTrimClass {
    /**
     * Define which actions should be shown in the canvas.
     */
    var canvasActions: Array<CanvasAction>? = null

    /**
     * Apply the current parameter on the [a_2] settings.
     *
     * @param settingsList the settings to configure
     */
    fun applyOn(settingsList: a_2) {
        val config = settingsList.E0(UiConfigComposition::class.java)
        val canvasActions = canvasActions

        // A null canvasActions leaves the trim list as it is, while an empty array still passes
        // three empty groups.
        if (null != canvasActions) {
            // takeIf yields null for an action that is not listed, and listOfNotNull drops it. For
            // example, [PLAY_PAUSE] gives the groups [], [switch], [].
            d0_2.layoutGroups(list = config.quickOptionListTrimView, groups = listOf(
                listOfNotNull(
                    // Delete
                    b0_2(3, f_2.J, ImageSource.create(c_2.f))
                        .takeIf { canvasActions.contains(CanvasAction.DELETE) }
                ),
                listOfNotNull(
                    // PlayPause
                    q0_2(2, f_2.J, ImageSource.create(c_2.z))
                        .takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }
                ),
                emptyList()
            ))
        }
    }
}
