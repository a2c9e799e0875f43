package core

import java.io.Serializable

/**
 * The kind of editor a state belongs to: the photo editor ([PESDK]) or the video editor ([VESDK]).
 * [UNKNOWN] is the value of a state that is not yet bound to an editor.
 */
enum class EditorMode : Serializable {
    UNKNOWN,
    PESDK,
    VESDK;

    /**
     * True if this editor offers [feature]: the photo editor offers the photo tools, the video
     * editor offers those and the video tools (audio, composition, trim, video library). An
     * editor of unknown kind offers none.
     */
    fun supports(feature: Feature): Boolean = when (this) {
        UNKNOWN -> false
        PESDK -> !feature.videoOnly
        VESDK -> true
    }
}
