/*
 * Declares the composition tool's UI settings as three delegated properties: a flag that defaults
 * to true and two default item lists. Every property goes through ImglySettings.d_2 with the same
 * trailing arguments, so only the default value and its class differ. Instances are built either
 * by the no-argument constructor or from a Parcel through CREATOR, and both paths reach the same
 * parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.SpaceItem as d0_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import ly.img.android.pesdk.ui.panels.item.PanelItem as y_2
import ly.img.android.pesdk.utils.DataSourceArrayList

import resources.DrawableIds
import resources.StringIds

open class UiConfigComposition : ImglySettings {

    /**
     * javaObjectType passes the boxed Boolean class rather than the primitive one.
     */
    val allowAddVideoClips: Boolean by ImglySettings.d_2(
        true,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )
    /**
     * The list being built is handed to layoutGroups with three groups, and only the middle group
     * holds an item: a SwitchItem with the play and pause icon.
     */
    val quickOptionList: DataSourceArrayList<y_2> by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            d0_2.layoutGroups(
                list = this,
                groups = listOf(
                    emptyList(),
                    listOf(
                        q0_2(
                            0,
                            StringIds.composition_option_label,
                            ImageSource.create(DrawableIds.icon_play_pause_option)
                        )
                    ),
                    emptyList()
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )
    /**
     * This uses the same three-group layout, but the first group also holds an IconItem with the
     * delete icon, and both lists reuse the same label string.
     */
    val quickOptionListTrimView: DataSourceArrayList<y_2> by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            d0_2.layoutGroups(
                list = this,
                groups = listOf(
                    listOf(
                        b0_2(
                            3,
                            StringIds.composition_option_label,
                            ImageSource.create(DrawableIds.icon_delete)
                        )
                    ),
                    listOf(
                        q0_2(
                            2,
                            StringIds.composition_option_label,
                            ImageSource.create(DrawableIds.icon_play_pause_option)
                        )
                    ),
                    emptyList()
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    constructor(parc: Parcel?) : super(parc)
    /**
     * Passing null lets default construction share the parcel constructor's path.
     */
    constructor() : this(null)

    companion object {
        // @JvmField makes CREATOR a static field, which is where Android's Parcelable machinery
        // looks it up to rebuild instances.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel): UiConfigComposition {
                return UiConfigComposition(source)
            }

            override fun newArray(size: Int): Array<UiConfigComposition?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun b0(): Boolean {
        return false
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
