/*
 * Writes user-chosen adjustment tools into the adjustment panel's UiConfigAdjustment tool list.
 * When items is set, applyOn rebuilds the list in the given order, with the reset entry first
 * unless showResetButton is exactly false. When items is null, the existing list stays and only
 * reset entries are removed if showResetButton is false. Each tool maps to a fixed numeric id, a
 * label and an icon.
 */
package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.ImageItem

import adjustment.R
import common.R as CommonR

/**
 * Config for adjustments tool
 *
 * @property items The items of the panel. If null, the current items are kept.
 * @property showResetButton If false, the Reset Button will be deleted. By default, if null, it will be shown.
 */
class Adjustment {
    var items: Array<AdjustmentTool>? = null
    var showResetButton: Boolean? = null

    /**
     * The tool list is edited in place, so each call replaces any earlier configuration. Duplicate
     * entries in items produce duplicate panel entries.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            settingsList.getSettingsModel(UiConfigAdjustment::class.java).tools.apply {
                items?.let { items ->
                    clear()
                    // The first argument of each item is the tool id, 14 being the reset button
                    if (showResetButton != false) {
                        add(ImageItem(14, R.string.pesdk_adjustment_title_reset, ImageSource.create(CommonR.drawable.pesdk_ic_adjust_reset)))
                    }
                    // Entries are added in the order of the items array, not enum order.
                    items.forEach {
                        when (it) {
                            AdjustmentTool.BLACKS -> add(ImageItem(12, R.string.pesdk_adjustment_button_blacks, ImageSource.create(R.drawable.pesdk_ic_adjust_blacks)))
                            AdjustmentTool.BRIGHTNESS -> add(ImageItem(7, R.string.pesdk_adjustment_button_brightness, ImageSource.create(R.drawable.pesdk_ic_adjust_brightness)))
                            AdjustmentTool.CLARITY -> add(ImageItem(4, R.string.pesdk_adjustment_button_clarity, ImageSource.create(R.drawable.pesdk_ic_adjust_clarity)))
                            AdjustmentTool.CONTRAST -> add(ImageItem(5, R.string.pesdk_adjustment_button_contrast, ImageSource.create(R.drawable.pesdk_ic_adjust_contrast)))
                            AdjustmentTool.EXPOSURE -> add(ImageItem(10, R.string.pesdk_adjustment_button_exposure, ImageSource.create(R.drawable.pesdk_ic_adjust_exposure)))
                            AdjustmentTool.GAMMA -> add(ImageItem(3, R.string.pesdk_adjustment_button_gamma, ImageSource.create(R.drawable.pesdk_ic_adjust_gamma)))
                            AdjustmentTool.HIGHLIGHTS -> add(ImageItem(9, R.string.pesdk_adjustment_button_highlights, ImageSource.create(R.drawable.pesdk_ic_adjust_highlights)))
                            AdjustmentTool.SATURATION -> add(ImageItem(6, R.string.pesdk_adjustment_button_saturation, ImageSource.create(R.drawable.pesdk_ic_adjust_saturation)))
                            AdjustmentTool.SHADOWS -> add(ImageItem(11, R.string.pesdk_adjustment_button_shadows, ImageSource.create(R.drawable.pesdk_ic_adjust_shadows)))
                            AdjustmentTool.SHARPNESS -> add(ImageItem(15, R.string.pesdk_adjustment_title_sharpness, ImageSource.create(R.drawable.pesdk_ic_adjust_sharpness)))
                            AdjustmentTool.TEMPERATURE -> add(ImageItem(8, R.string.pesdk_adjustment_button_temperature, ImageSource.create(R.drawable.pesdk_ic_adjust_temperature)))
                            AdjustmentTool.WHITES -> add(ImageItem(13, R.string.pesdk_adjustment_button_whites, ImageSource.create(R.drawable.pesdk_ic_adjust_whites)))
                        }
                    }

                } ?: run {
                    // This branch only removes the reset button; it never adds one, so null or
                    // true leaves the list unchanged.
                    if (showResetButton == false) {
                        removeAll { it.id == 14 }
                    }
                }

            }
        } catch (e: NoClassDefFoundError) {
            // Ignored when the adjustment UI classes are not available
        }
    }
}
