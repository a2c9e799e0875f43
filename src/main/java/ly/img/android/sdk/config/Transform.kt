package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect

/**
 * Config of the transform (crop) tool.
 */
class Transform {
    /**
     * Whether the free crop ratio is offered. null keeps the ratio list as it is; Configuration
     * sets false when forceCrop is on and this is unset.
     */
    var allowFreeCrop: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Removing the free ratio leaves only fixed ratios, so every crop has an aspect.
            if (allowFreeCrop == false) {
                settingsList.getSettingsModel(UiConfigAspect::class.java).aspects
                    .removeAll { it.id == FREE_CROP_ID }
            }
        } catch (ignore: NoClassDefFoundError) {
        }
    }

    companion object {
        /** Id of the free crop ratio in [UiConfigAspect.getAspects]. */
        const val FREE_CROP_ID = "imgly_crop_free"
    }
}
