/*
 * Carries brush options read from configuration and writes them into the editor in applyOn. A
 * first block fills UiConfigBrush with the tool option list from actions, the quick options from
 * canvasActions, the color list, and the size and hardness limits. A second block writes the
 * default size and hardness into BrushSettings. Each block catches NoClassDefFoundError on its
 * own, so the defaults are still applied when the first block stops on a missing class. A null
 * property leaves the matching setting as it was.
 */
package ly.img.android.sdk.config

import app.audio.Color2
import brush.BrushToolIcons
import brush.BrushToolIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.h_2
import ly.img.android.pesdk.ui.panels.item.StaticThumbnailItem as i_2
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.OptionItem2 as w_2
import res.ColorResIds
import res.DrawableIds

/**
 * The Class `Brush` contains configuration options for the brush settings UI.
 */
class Brush {
    /**
     * The list of available colors.
     */
    var colors: Array<ColorPalette>? = null

    /**
     * The list of available actions.
     */
    var actions: Array<BrushAction>? = null

    /**
     * The list of available canvas actions.
     */
    var canvasActions: Array<BrushCanvasAction>? = null


    /**
     * The maximum size of the brush.
     */
    var maximumSize: Float? = null

    /**
     * Defines the size of the brush set by default.
     */
    var defaultSize: Float? = null

     /**
     * The minimum size of the brush.
     */
    var minimumSize: Float? = null

    /**
     * The maximum hardness of the brush.
     */
    var maximumHardness: Float? = null
    /**
     * Defines the hardness of the brush set by default.
     */
    var defaultHardness: Float? = null
    /**
     * The minimum hardness of the brush.
     */
    var minimumHardness: Float? = null

    /**
     * The default color of the brush.
     */
    var defaultColor: Color? = null

    /**
     * Steps in the first block run in order. A color without a value throws a RuntimeException,
     * and since only NoClassDefFoundError is caught, applyOn stops before the limits and defaults
     * are written.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            val uiConfigBrush = settingsList.getSettingsModel(UiConfigBrush::class.java)

            actions?.let { actions ->
                val optionList = uiConfigBrush.optionList
                // The list is cleared even for an empty actions array, so an empty array removes
                // every option while null keeps the existing ones.
                optionList.clear()
                // Items appear in the order of the actions array; for example, [SIZE, COLOR] gives
                // the size item with id 5, then the color item with id 4.
                for (action in actions) {
                    var item: i_2? = null
                    when (action) {
                        // Reads the brush color from BrushSettings at this point, before
                        // defaultColor is applied further down.
                        BrushAction.COLOR ->
                            item = h_2(
                                4,
                                settingsList.getSettingsModel(BrushSettings::class.java).brushColor
                            )
                        BrushAction.HARDNESS ->
                            item = i_2(
                                1,
                                BrushToolIds.hardness,
                                ImageSource.create(DrawableIds.imgly_icon_hardness)
                            )
                        BrushAction.SIZE ->
                            item = i_2(
                                5,
                                BrushToolIds.size,
                                ImageSource.create(BrushToolIcons.size)
                            )
                    }
                    item?.let { optionList.add(it) }
                }
            }
            // Registers the canvas actions
            canvasActions?.let { list ->
                val quickOptionList = uiConfigBrush.quickOptionList
                quickOptionList.clear()
                // Groups, in order: delete with id 7, bring to front with id 6, then undo (3) and
                // redo (2) together. Each action missing from canvasActions leaves a null in its
                // group.
                d0_2.layoutGroups(
                    list = quickOptionList, groups = listOf(
                        listOf(
                            if (list.contains(BrushCanvasAction.DELETE)) b0_2(
                                7,
                                BrushToolIds.delete,
                                ImageSource.create(DrawableIds.imgly_icon_delete)
                            ) else null
                        ),
                        listOf(
                            if (list.contains(BrushCanvasAction.BRINGTOFRONT)) b0_2(
                                6,
                                BrushToolIds.bringToFront,
                                ImageSource.create(DrawableIds.imgly_icon_to_front)
                            ) else null
                        ),
                        listOf(
                            if (list.contains(BrushCanvasAction.UNDO)) w_2(
                                3,
                                DrawableIds.imgly_icon_undo,
                                false
                            ) else null,
                            if (list.contains(BrushCanvasAction.REDO)) w_2(
                                2,
                                DrawableIds.imgly_icon_redo,
                                false
                            ) else null
                        )
                    )
                )
            }

            val existsDefaultColor = defaultColor
            if (existsDefaultColor != null) {
                uiConfigBrush.withDefaultBrushColor(existsDefaultColor.value)
            }

            val colors = colors
            if (colors != null) {
                val colorItems = uiConfigBrush.colors
                // The color list is replaced, not extended. With two palettes it ends with three
                // entries: the k_2 entry first, then one j_2 per palette in array order.
                colorItems.clear()
                // replace the color list with the configured colors
                colorItems.add(
                    k_2(
                        ColorResIds.imgly_color_none_name
                    )
                )
                for (colorPalette in colors) {
                    val name = colorPalette.name
                    // A palette without a color throws out of applyOn, leaving the list holding
                    // only the entries added so far.
                    val color = colorPalette.color?.value
                            ?: throw RuntimeException("Sticker color value is not defined")
                    colorItems.add(
                        j_2(
                            name,
                            Color2(color)
                        )
                    )
                }
            }

            // Each limit is written on its own, so setting only maximumSize keeps the current
            // minimumSize.
            minimumHardness?.let { uiConfigBrush.minimumHardness = it }
            maximumHardness?.let { uiConfigBrush.maximumHardness = it }
            minimumSize?.let { uiConfigBrush.minimumSize = it }
            maximumSize?.let { uiConfigBrush.maximumSize = it }

        } catch (e: NoClassDefFoundError) { }

        try {
            // Kept in its own try so these defaults are still written when the first block stops
            // on a missing class.
            val brushSettings = settingsList.getSettingsModel(BrushSettings::class.java)

            defaultHardness?.let { brushSettings.brushHardness = it }
            defaultSize?.let { brushSettings.brushSize = it }
        } catch (e: NoClassDefFoundError) { }
    }
}
