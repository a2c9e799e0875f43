/*
 * Configures the audio panel with a quick option row and a list of audio track entries, both
 * declared as settings. Restoring from a Parcel goes through the Parcel constructor, which CREATOR
 * calls. isActive reports false regardless of contents. isFeatureEnabled ties availability to the
 * AUDIO feature and is final, so subclasses cannot change that gate.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.datasource.DataSourceIdItemList
import core.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.utils.ItemList
import uiresources.ColorResIds
import uiresources.DrawableIds

open class UiConfigAudio : ImglySettings {
    /**
     * List of options that are linked next to the navigation trough the panel items.
     */
    var quickOptionList: ItemList<PanelItem> by setting(ItemList<PanelItem>().also { itemList ->
        SpaceItem.layoutGroups(list = itemList, groups = listOf(
                listOf<PanelItem>(IconItem(1, ColorResIds.titleAudioOption, ImageSource.create(DrawableIds.imgly_icon_delete))),
                listOf<PanelItem>(SwitchItem(0, ColorResIds.titleAudioOption, ImageSource.create(DrawableIds.imgly_icon_play_pause_option))),
                emptyList()
        ))
    })
    /**
     * Kept private; callers reach it only through getAudioTrackLists.
     */
    private var audioTrackListsValue: DataSourceIdItemList<IdItem> by setting(DataSourceIdItemList<IdItem>())

    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Returns false unconditionally, whatever the settings contain.
     */
    override fun isActive(): Boolean {
        return false
    }

    /**
     * Audio settings are only available with the audio feature.
     */
    final override fun isFeatureEnabled(): Boolean {
        return hasFeature(Feature.AUDIO)
    }

    /**
     * All available audioTrack to choose on the first level
     */
    fun getAudioTrackLists(): DataSourceIdItemList<IdItem> {
        return audioTrackListsValue
    }

    /**
     * Only forwards to super.clone.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAudio> = object : Parcelable.Creator<UiConfigAudio> {
            // Rebuilds the settings through the Parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigAudio {
                return UiConfigAudio(source)
            }

            override fun newArray(size: Int): Array<UiConfigAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
