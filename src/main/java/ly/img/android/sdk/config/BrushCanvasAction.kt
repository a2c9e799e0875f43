/*
 * Maps brush canvas actions to and from their lowercase configuration strings. toValue and
 * forValue are inverses, and forValue throws IOException for any string outside the four known
 * values.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushCanvasAction {
    BRINGTOFRONT, DELETE, REDO, UNDO;

    fun toValue(): String {
        return when (this) {
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushCanvasAction = when(value) {
            "bringtofront" -> BRINGTOFRONT
            "delete" -> DELETE
            "redo" -> REDO
            "undo" -> UNDO
            else -> throw IOException("Cannot deserialize BrushCanvasAction")
        }
    }
}
