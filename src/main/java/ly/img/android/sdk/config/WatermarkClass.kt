package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * Config of the watermark drawn onto the export.
 */
class WatermarkClass {
    /** The watermark image; without it no watermark is set. */
    var watermarkURI: URI? = null

    var alignment: WatermarkSettings.Position? = null

    /** Distance from the edges, as a fraction of the shorter side. */
    var inset: Number? = null

    /** Size, as a fraction of the shorter side. */
    var size: Number? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            settingsList.getSettingsModel(WatermarkSettings::class.java).also { watermark ->
                watermarkURI?.uri?.let { watermark.setImage(ImageSource.create(it)) }
                alignment?.let { watermark.setPosition(it) }
                inset?.let { watermark.setInset(it.toFloat()) }
                size?.let { watermark.setSize(it.toFloat()) }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
