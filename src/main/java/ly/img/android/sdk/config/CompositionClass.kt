/*
 * Applies video composition settings only when the editor mode is VESDK. Canvas actions shape the
 * composition quick option list, categories rebuild the video library's clip lists, and clipTrim
 * is applied last. Existing library entries are set aside and reused by identifier, while new
 * groups are built from each category's clips. A NoClassDefFoundError anywhere in applyOn ends the
 * method silently.
 */
package ly.img.android.sdk.config

import android.util.Log

import core.EditorMode

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList as a_2
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import ly.img.android.pesdk.ui.panels.item.AddVideoClipItem as t0_2
import ly.img.android.pesdk.ui.panels.item.VideoGroupItem as u0_2
import ly.img.android.pesdk.ui.panels.item.VideoItem as v0_2

import app.datasource.DataSourceIdItemList

import tu.c_2
import tu.f_2

class CompositionClass {
    /**
     * Define which actions should be shown in the canvas.
     */
    var canvasActions: Array<CanvasAction>? = null

    /**
     * Adds an entry for personal video clips at the start of the video library.
     */
    var personalVideoClips: Boolean = false

    /**
     * When set, this is applied after the composition and library settings.
     */
    var clipTrim: ClipTrimClass? = null

    /**
     * Video clip categories shown in the video library.
     */
    var categories: Array<VideoClipCategory>? = null

    /**
     * Apply the current parameter on the [a_2] settings.
     *
     * @param settingsList the settings to configure
     */
    fun applyOn(settingsList: a_2) {
        try {
            if(settingsList.g0() != EditorMode.VESDK) return
            val config = settingsList.E0(UiConfigComposition::class.java)
            // This is skipped when canvasActions is null. Otherwise the middle of three groups
            // holds the play/pause switch only if PLAY_PAUSE is listed, and the other two groups
            // stay empty.
            canvasActions?.let { canvasActions ->
                d0_2.layoutGroups(list = config.quickOptionList, groups = listOf(
                    emptyList(),
                    listOfNotNull(
                        // PlayPause
                        q0_2(0, f_2.J, ImageSource.create(c_2.z))
                            .takeIf { canvasActions.contains(CanvasAction.PLAY_PAUSE) }
                    ),
                    emptyList()
                ))
            }

            val videoLibrary = settingsList.E0(UiConfigVideoLibrary::class.java)
            val stickerListAssets = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.IdItem>()
            val vectorPathListAssets = DataSourceIdItemList<v0_2>()

            val categories = categories

            if (null != categories) {
                // The current clip lists are copied into stickerListAssets before clearing, so
                // categories can reuse the previous entries by identifier.
                val gridListItems = videoLibrary.getVideoClipLists()
                stickerListAssets.addAll(gridListItems)
                gridListItems.clear()
                if (personalVideoClips) {
                    // When enabled, the personal video clips entry always comes before every
                    // category.
                    gridListItems.add(t0_2())
                }
                // Categories are processed in order. A category without an identifier throws
                // RuntimeException, which the NoClassDefFoundError handler does not catch.
                categories.forEach { packCategory ->
                    val categoryIdentifier = packCategory.identifier
                            ?: throw RuntimeException("Filter category must have an id")
                    // For example, take category A (already present), B (no items) and C (two
                    // clips). The rebuilt list holds A reused, then a new group for C, while B is
                    // logged and dropped.
                    var group = stickerListAssets.findByIdRecursive(categoryIdentifier, true)
                    group?.let {
                        gridListItems.add(it)
                        return@forEach
                    }
                    val items: Array<VideoClip>? = packCategory.items
                    if (null == items) {
                        Log.i("ConfigLoader", "Does not found filter category with id $categoryIdentifier")
                        return@forEach
                    }
                    val groupItems = ArrayList<v0_2>(items.size)
                    items.forEach { itemInCategory ->
                        val item = vectorPathListAssets.findById(itemInCategory.identifier)
                                ?: itemInCategory.nativeItem
                        groupItems.add(item)
                    }
                    val name = packCategory.name

                    // The thumbnail constructor is used only when both thumbnailURI and its uri
                    // are non-null. A missing name becomes an empty string.
                    group = packCategory.thumbnailURI?.uri?.let { u0_2(categoryIdentifier, name ?: "", ImageSource.create(it), groupItems) }
                            ?: u0_2(categoryIdentifier, name ?: "", groupItems)

                    gridListItems.add(group)
                }
            }
            clipTrim?.applyOn(settingsList)
        } catch (e: NoClassDefFoundError) {
            // Some modules are not included - graceful ignore
        }
    }
}
