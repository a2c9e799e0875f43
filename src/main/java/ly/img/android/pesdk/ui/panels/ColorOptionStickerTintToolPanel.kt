/*
 * Color option panel for a sticker's solid tint color: it reads the color from the current sprite
 * layer settings and writes picked colors back to them.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) :
        AbstractStickerToolPanel(stateHandler) {
    /**
     * Returns 0 when there are no sticker settings.
     */
    override fun getColor(): Int {
        val stickerSettings = stickerSettings
        return stickerSettings?.getSolidColor() ?: 0
    }

    /**
     * Without sticker settings the picked color is dropped.
     */
    override fun setColor(color: Int) {
        val stickerSettings: SpriteLayerSettings? = stickerSettings
        if (stickerSettings != null) {
            stickerSettings.setSolidColor(color)
        }
    }

    companion object
}
