package ly.img.android.pesdk.backend.model.state.manager

import core.EditorMode
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings

/**
 * The class to create when a holder has no model of [type] yet: [type] itself, or for the abstract
 * [SaveSettings] the save settings of the editor mode (a host that sets no save settings gets the
 * defaults of its editor).
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> creatableModelClass(type: Class<T>, mode: EditorMode): Class<out T> =
    if (type == SaveSettings::class.java) {
        (if (mode == EditorMode.VESDK) VideoEditorSaveSettings::class.java else PhotoEditorSaveSettings::class.java) as Class<out T>
    } else {
        type
    }
