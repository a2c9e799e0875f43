/*
 * Copies an audio configuration into the editor's audio UI settings, and only acts when
 * settingsList.g0() yields EditorMode.VESDK. applyOn first lays out the quick options from
 * canvasActions. It then rebuilds the audio track list from categories: each new clip's
 * nativeAsset is registered with the asset config, and its nativeItem is put into an e_2 group.
 * Categories already in the track list are reused by id instead of being rebuilt. Both arrays are
 * read only when applyOn runs, so they must be set beforehand, and a null array skips its step.
 */
package ly.img.android.sdk.config

import android.util.Log
import core.EditorMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.IdItem as a_2
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.ItemGroup as e_2
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem as f_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import app.datasource.DataSourceIdItemList
import res.ColorResIds
import res.DrawableIds

class AudioClass internal constructor() {
    /**
     * Sets the order of groups in the rebuilt track list; null leaves the track list untouched,
     * because applyOn returns before clearing it.
     */
    var categories: Array<AudioClipCategory>? = null

    /**
     * applyOn looks only at the DELETE and PLAY_PAUSE entries, and their order in the array does
     * not change the layout.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        val uiConfigAudio: UiConfigAudio

        // Stops silently when a needed class is missing at runtime.
        try {
            // Any other mode returns before the UI config is read, so no setting is changed.
            if (settingsList.g0() != EditorMode.VESDK) {
                return
            }
            uiConfigAudio = settingsList.getSettingsModel(UiConfigAudio::class.java)

            val list = canvasActions
            if (list != null) {
                // Each inner list is one group: the delete icon with id 1, then the play/pause
                // switch with id 0, then an empty group. An action absent from canvasActions
                // leaves a null in its group.
                d0_2.layoutGroups(
                    list = uiConfigAudio.quickOptionList,
                    groups = listOf(
                        listOf(
                            if (list.contains(
                                    CanvasAction.DELETE
                                )
                            ) b0_2(
                                1,
                                ColorResIds.imgly_color_icon,
                                ImageSource.create(DrawableIds.imgly_icon_delete)
                            ) else null
                        ),

                        listOf(
                            if (list.contains(CanvasAction.PLAY_PAUSE)) q0_2(
                                0,
                                ColorResIds.imgly_color_icon,
                                ImageSource.create(DrawableIds.imgly_icon_play_pause_option)
                            ) else null

                        ),
                        emptyList()
                    )
                )
            }

            val tmpStickerList = DataSourceIdItemList<f_2>()
            val tmpStickerCategoryList = DataSourceIdItemList<a_2>()

            // A null categories array ends applyOn here, after the quick options have already been
            // set.
            val categories = categories ?: return

            val assetPack = settingsList.getAssetConfig()
            val filterList = uiConfigAudio.getAudioTrackLists()
            // Existing category entries are saved before the clear so they can be found by id
            // below. Entries of other types are dropped, and categories left out of the config
            // vanish from the list.
            tmpStickerCategoryList.addAll(filterList.filterIsInstance<a_2>())
            filterList.clear()
            // Example: an existing list [rock] with config [rock, jazz] gives [old rock group, new
            // jazz group]. A category without an identifier throws, and since only
            // NoClassDefFoundError is caught, that exception leaves applyOn with the list partly
            // rebuilt.
            for (category in categories) {
                val categoryId = category.identifier
                        ?: throw RuntimeException("Filter category must have an id")
                // A category found here keeps its earlier content, and any items given for it in
                // the config are not read.
                val existsCategory: a_2? = tmpStickerCategoryList.findByIdRecursive(categoryId, true)
                if (existsCategory != null) {
                    filterList.add(existsCategory)
                    continue
                }

                val items = category.items
                // A new category without items is logged and left out of the list entirely rather
                // than added empty.
                if (items == null) {
                    Log.i("ConfigLoader", "Does not found filter category with id $categoryId")
                    continue
                }

                // Collect the items of this category
                val filters = ArrayList<f_2>(items.size)
                for (filterConfig in items) {
                    // Register the asset and its list item
                    val existsAsset: f_2? =
                        tmpStickerList.findById(filterConfig.identifier)

                    if (existsAsset != null) {
                        filters.add(existsAsset)
                        continue
                    }


                    // Reading nativeAsset and nativeItem builds them once per AudioClip; a clip
                    // without an identifier or audioURI throws here.
                    assetPack.addAsset(true, filterConfig.nativeAsset)
                    filters.add(filterConfig.nativeItem)

                }

                val thumbnailUri = category.thumbnailURI?.uri
                val icon = if (thumbnailUri == null) null else ImageSource.create(
                    thumbnailUri
                )

                // A missing name becomes an empty string, and a missing thumbnail selects the e_2
                // constructor without an icon.
                val nameKey = category.name ?: ""

                if (icon != null) {

                    val newCategoryGroup = e_2(
                        categoryId, nameKey, icon, filters
                    )
                    filterList.add(newCategoryGroup)
                } else {
                    val newCategoryGroup = e_2(
                        categoryId, nameKey, filters
                    )
                    filterList.add(newCategoryGroup)
                }
            }
        } catch (e: NoClassDefFoundError) {
            return
        }
    }
}
