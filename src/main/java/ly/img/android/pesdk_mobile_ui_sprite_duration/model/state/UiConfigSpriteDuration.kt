/*
 * Holds the sprite duration tool's settings, mainly the quick option list, which is laid out from
 * three groups: an empty group, a play/pause switch, and undo and redo options. The list is read
 * through ImglySettings.ValueDelegate. The companion CREATOR rebuilds instances from a Parcel, and
 * isAllowedToSave reports that these settings may not be saved.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorResIds
import resources.DrawableIds

open class UiConfigSpriteDuration(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Item ids 0, 1 and 2 match OPTION_PLAY_PAUSE, OPTION_UNDO and OPTION_REDO in
     * SpriteDurationToolPanel, which dispatches clicks by id, so they must change together.
     */
    val quickOptionListTrimView: DataSourceArrayList<PanelItem> by ImglySettings.ValueDelegate(
        DataSourceArrayList<PanelItem>().also { list ->
            listOf(
                emptyList<PanelItem>(),
                listOf(SwitchItem(0, ColorResIds.playPauseOption, ImageSource.create(DrawableIds.iconPlayPauseOption))),
                listOf(
                    OptionItem2(1, DrawableIds.iconUndo, false),
                    OptionItem2(2, DrawableIds.iconRedo, false),
                )
            ).let { SpaceItem.layoutGroups(list = list, groups = it) }
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Parcelable
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSpriteDuration> = object : Parcelable.Creator<UiConfigSpriteDuration> {
            // Uses the same constructor as normal creation, only with the Parcel passed on to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UiConfigSpriteDuration = UiConfigSpriteDuration(source)

            override fun newArray(size: Int): Array<UiConfigSpriteDuration?> = arrayOfNulls(size)
        }
    }

    override fun isAllowedToSave(): Boolean {
        return false
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
