package core

import android.content.Context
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

    companion object {
        /**
         * The kind of the editor whose state the context belongs to (the editor activity, or a
         * context wrapping it); [UNKNOWN] for a context outside an editor.
         */
        @JvmStatic
        fun of(context: Context?): EditorMode = try {
            ly.img.android.pesdk.backend.model.state.manager.StateHandler.findInViewContext(context).product
        } catch (e: ly.img.android.pesdk.backend.model.state.manager.StateHandler.StateManagerException) {
            UNKNOWN
        }
    }
}
