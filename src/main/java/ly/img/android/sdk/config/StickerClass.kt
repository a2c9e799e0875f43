/*
 * Copies a sticker configuration onto an editor settings list. applyOn first gathers the built-in
 * sticker categories and sticker items from whichever sticker pack classes can be loaded. It then
 * rewrites the sticker UI settings in this order: color list, default tint, tool options, canvas
 * quick options and the category list. A null field leaves its part of the settings untouched,
 * except categories: when that is null, the collected built-in categories are installed instead. A
 * NoClassDefFoundError anywhere silently stops the remaining steps, while a missing identifier,
 * color or sticker URI throws RuntimeException.
 */
package ly.img.android.sdk.config

import android.util.Log

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList as a_2
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.AddStickerItem as a0_2
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as c_2
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.ItemListItem as e0_2
import ly.img.android.pesdk.ui.panels.item.IndexedThumbnailItem as f0_2
import ly.img.android.pesdk.ui.panels.item.StaticIconItem as g0_2
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.OptionItem2 as w_2
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem as x_2

import app.audio.Color2
import app.audio.StickerAsset
import app.audio.StickerAsset.StickerOptions

import app.datasource.DataSourceIdItemList

import resources.ColorResIds
import resources.DrawableIds
import resources.StickerToolIds

import editor.DefaultResources
import core.EditorMode

import ws.ShapeStickers as BasicStickers
import xs.SymbolStickers as ArtStickers
import vesdkstickers.VesdkStickers
import extrastickers.ExtraStickers

/**
 * Plain holder of optional sticker settings; only applyOn reads the fields, and it does not change
 * them.
 */
class StickerClass {

    /**
     * Categories to show, in order. When null, the built-in categories collected in allStickers
     * are used instead.
     */
    var categories: Array<StickerCategoryClass>? = null
    /**
     * Palette entries appended after the picker entry. Each one must have a color value, or
     * applyOn throws.
     */
    var colors: Array<ColorPalette>? = null
    /**
     * Only true adds the personal-sticker entry. Null and false behave the same.
     */
    var personalStickers: Boolean? = null
    /**
     * When set, replaces StickerAsset.defaultOptions, which is shared state rather than a
     * per-instance value.
     */
    var defaultPersonalStickerTintMode: TintMode? = null
    /**
     * Tool options, kept in the given order. Actions with no mapping are dropped.
     */
    var actions: Array<StickerAction>? = null
    /**
     * Canvas actions to enable. Only membership is checked, so duplicates and order have no
     * effect.
     */
    var canvasActions: Array<StickerCanvasAction>? = null

    /**
     * Catches only NoClassDefFoundError, so a RuntimeException from a bad entry reaches the
     * caller. Lists that were cleared before the throw stay cleared or partly filled.
     */
    fun applyOn(settingsList: a_2) {
        try {
            // idItemList is used to look up categories by identifier, and allStickers is the
            // default category list. They differ because ExtraStickers, and Vesdk outside VESDK
            // mode, go only into idItemList.
            val idItemList = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.IdItem>()
            val allStickers = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.IdItem>()
            // Sticker packs are optional; a pack missing from the build is skipped
            try {
                idItemList.add(BasicStickers.a())
                allStickers.add(BasicStickers.a())
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                idItemList.add(ArtStickers.a())
                allStickers.add(ArtStickers.a())
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                idItemList.add(VesdkStickers.getCategory())

                // Vesdk stickers stay available for lookup in every mode, but only join the
                // default list when g0() equals EditorMode.VESDK.
                if (settingsList.g0() == EditorMode.VESDK) {
                    allStickers.add(VesdkStickers.getCategory())
                }
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                idItemList.add(ExtraStickers())
            } catch (ignore: NoClassDefFoundError) {
            }

            // Lookup table for individual sticker items. ExtraStickers contributes no items here,
            // so its stickers cannot be matched by item identifier.
            val stickerItemLut = DataSourceIdItemList<x_2>()
            try {
                stickerItemLut.addAll(BasicStickers.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                stickerItemLut.addAll(ArtStickers.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                stickerItemLut.addAll(VesdkStickers.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }

            val stickerSettings = settingsList.getSettingsModel(UiConfigSticker::class.java)

            colors?.let { backgroundColorArray ->
                val colorList = stickerSettings.stickerColorList
                // Cleared before the loop, so a missing color value partway through leaves a
                // shortened list behind.
                colorList.clear()

                // The picker entry always comes first. For example, two palette entries give three
                // list entries.
                colorList.add(k_2(ColorResIds.colorPicker))

                for (backgroundColor in backgroundColorArray) {
                    val name = backgroundColor.name
                    val color = backgroundColor.color?.value
                        ?: throw RuntimeException("Sticker color value is not defined")

                    colorList.add(j_2(name, Color2(color)))
                }
            }

            defaultPersonalStickerTintMode?.let {
                // A null tint mode leaves the current default in place.
                StickerAsset.defaultOptions =
                    when (it) {
                        TintMode.NONE -> StickerOptions.NO_OPTIONS
                        TintMode.SOLID -> StickerOptions.solidDefault
                        TintMode.COLORIZED -> StickerOptions.colorizedDefault
                        TintMode.ADJUSTMENTS -> StickerOptions.ADJUSTMENT_OPTIONS
                    }
            }

            actions?.let { stickerActionArray ->
                val actionList = stickerSettings.optionList
                // Cleared only when actions is set. An empty array therefore empties the option
                // list.
                actionList.clear()

                for (action in stickerActionArray) {
                    val panelItem = when (action) {
                        StickerAction.COLOR -> {
                            // COLOR contributes two entries, this one first and then the one
                            // returned on the next line.
                            actionList.add(f0_2(2, 0))
                            f0_2(1, 0)
                        }
                        StickerAction.OPACITY -> g0_2(13)
                        StickerAction.REPLACE -> g0_2(14)
                        StickerAction.REMOVE_BACKGROUND -> c_2(
                            15,
                            StickerToolIds.tool_item_title_removeBackground,
                            DrawableIds.icon_remove_background
                        )
                        StickerAction.SATURATION -> g0_2(11)
                        StickerAction.DURATION -> {
                            actionList.add(g0_2(16))
                            null
                        }
                        StickerAction.BRIGHTNESS -> g0_2(12)
                        StickerAction.CONTRAST -> g0_2(10)
                        StickerAction.STRAIGHTEN -> g0_2(5)
                        else -> null
                    }
                    if (panelItem != null) {
                        actionList.add(panelItem)
                    }
                }
            }

            canvasActions?.let { stickerActionArray ->
                val canvasActionList = stickerSettings.quickOptionList

                // The quick options are built as three fixed groups. Each group keeps only the
                // enabled buttons, so a group can be passed in empty.
                d0_2.layoutGroups(list = canvasActionList, groups = listOf(
                    listOf(
                        b0_2(
                            0,
                            StickerToolIds.pesdk_sticker_button_add,
                            ImageSource.create(DrawableIds.imgly_icon_add)
                        ).takeIf { stickerActionArray.contains(StickerCanvasAction.ADD) },
                        b0_2(
                            7,
                            StickerToolIds.pesdk_overlay_button_delete,
                            ImageSource.create(DrawableIds.imgly_icon_delete)
                        ).takeIf { stickerActionArray.contains(StickerCanvasAction.DELETE) }
                    ).filterNotNull(),
                    listOf(
                        b0_2(
                            3,
                            StickerToolIds.pesdk_overlay_button_flip,
                            ImageSource.create(DrawableIds.imgly_icon_horizontal_flip)
                        ).takeIf { stickerActionArray.contains(StickerCanvasAction.FLIP) },
                        b0_2(
                            6,
                            StickerToolIds.pesdk_overlay_button_bringToFront,
                            ImageSource.create(DrawableIds.imgly_icon_to_front)
                        ).takeIf { stickerActionArray.contains(StickerCanvasAction.BRINGTOFRONT) }
                    ).filterNotNull(),
                    listOf(
                        w_2(9, DrawableIds.icon_undo, false)
                            .takeIf { stickerActionArray.contains(StickerCanvasAction.UNDO) },
                        w_2(8, DrawableIds.icon_redo, false)
                            .takeIf { stickerActionArray.contains(StickerCanvasAction.REDO) }
                    ).filterNotNull()
                ).filterNotNull())
            }

            // The let block ends in a for loop and returns Unit, so the run fallback below
            // executes only when categories is null.
            categories?.let { configuredCategories ->
                val assetConfig = settingsList.getAssetConfig()

                val categories = stickerSettings.V0()
                // Cleared only here, so categories that are not listed in the configuration
                // disappear from the editor.
                categories.clear()

                if (personalStickers == true) {
                    // The personal-sticker entry is inserted before all configured categories.
                    categories.add(a0_2())
                }

                for (stickerCat in configuredCategories) {
                    val stickerCatID = stickerCat.identifier
                        ?: throw RuntimeException("Sticker category must have an identifier")

                    // The recursive lookup searches every category in idItemList, including
                    // ExtraStickers. A null result means no built-in category has this identifier.
                    val existingCategoryID = idItemList.findByIdRecursive(stickerCatID, true)
                    // The provider is called even when no built-in category matched, and then
                    // receives null.
                    stickerCat.provider?.applyOn(settingsList, existingCategoryID)

                    // A category without items reuses a built-in one, applying only the name and
                    // thumbnail overrides. An unknown identifier is logged and the category
                    // skipped.
                    if (stickerCat.items == null) {
                        if (existingCategoryID == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id $stickerCatID")
                        } else {
                            stickerCat.thumbnailURI?.uri?.let { uri ->
                                existingCategoryID.thumbnailSource = ImageSource.create(uri)
                            }

                            stickerCat.name?.let { name ->
                                existingCategoryID.name = name
                            }
                            categories.add(existingCategoryID)
                        }
                        continue
                    }

                    // Non-null here because the null case continued above.
                    val listItems = stickerCat.items!!.map { stickerItem ->
                        val stickerItemID = stickerItem.identifier
                            ?: throw RuntimeException("Sticker item must have an identifier")

                        // Overrides are written onto the shared built-in item itself, so they
                        // apply wherever that item appears.
                        val existingID = stickerItemLut.findById(stickerItemID)
                        existingID?.let {
                            stickerItem.name?.let { name ->
                                it.name = name
                            }

                            stickerItem.thumbnailURI?.uri?.let { uri ->
                                it.thumbnailSource = ImageSource.create(uri)
                            }
                        }


                        (existingID as? x_2) ?: run {
                            assetConfig.addAsset(true, StickerAsset(
                                stickerItemID, stickerItem.stickerURI?.uri?.let { uri -> ImageSource.create(uri) }
                                    ?: throw RuntimeException("Sticker stickerURI is missing"),
                                when (stickerItem.tintMode) {
                                    TintMode.SOLID -> StickerOptions.SOLID_STICKER
                                    TintMode.COLORIZED -> StickerOptions.COLORIZED_STICKER
                                    TintMode.ADJUSTMENTS -> StickerOptions.ADJUSTMENT_OPTIONS
                                    else -> StickerOptions.NO_OPTIONS
                                }
                            ))
                            x_2(
                                stickerItemID,
                                stickerItem.name,
                                (
                                    stickerItem.thumbnailURI
                                        ?.uri
                                        ?.let { ImageSource.create(it) }
                                        ?: stickerItem.stickerURI
                                        ?.uri
                                        ?.let { ImageSource.create(it) }
                                    )
                            )
                        }
                    }

                    // Thumbnail precedence: the category's own thumbnailURI, then the matched
                    // built-in category's thumbnail, then the first item that has a thumbnailURI.
                    val thumbnailSource = stickerCat.thumbnailURI?.uri?.let { ImageSource.create(it) }
                        ?: existingCategoryID?.thumbnailSource
                        ?: ImageSource.create(stickerCat.items
                            ?.find { item -> item.thumbnailURI?.uri != null }
                            ?.thumbnailURI
                            ?.uri) ?: ImageSource.create(DefaultResources.fallback)

                    // The name can still be null if neither the configuration nor a matched
                    // built-in category supplies one.
                    val name = stickerCat.name ?: existingCategoryID?.name
                    categories.add(e0_2(stickerCatID, name, thumbnailSource, listItems))
                }
            } ?: kotlin.run {
                // Copies allStickers so the personal entry can be inserted at index 0 without
                // touching the lookup list.
                val list = ArrayList(allStickers)
                if (personalStickers == true) {
                    list.add(0, a0_2())
                }
                stickerSettings.X0(list)
            }

        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
