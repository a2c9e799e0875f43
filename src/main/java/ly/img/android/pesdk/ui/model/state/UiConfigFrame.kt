/*
 * Declares the frame tool's UI settings: the list of available frames, an option list of three
 * image items and a quick-option row. The frame list is stored in a private delegated property and
 * exposed through a read-only getter, so outside code changes its contents through setFrameList
 * instead of swapping the instance. The two option lists get their defaults from apply blocks that
 * run when the delegates are created. Instances come from the no-argument constructor or from a
 * Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.datasource.DataSourceIdItemList

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem as c0_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import ly.img.android.pesdk.ui.panels.item.FrameItem as u_2
import ly.img.android.pesdk.ui.panels.item.ImageItem as v_2
import ly.img.android.pesdk.ui.panels.item.PanelItem as y_2
import ly.img.android.pesdk.utils.DataSourceArrayList

import frameresources.FrameToolIds
import resources.DrawableIds

open class UiConfigFrame : ImglySettings {
    private val frameListValue: DataSourceIdItemList<u_2> by ImglySettings.d_2(
        DataSourceIdItemList<u_2>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )
    val frameList: DataSourceIdItemList<u_2> get() = frameListValue

    /**
     * Passes the items to setAll on the existing list instead of reassigning it, since frameList
     * is read-only, so references already handed out still point at that same list object.
     */
    fun setFrameList(frameList: List<u_2>) {
        this.frameList.setAll(frameList)
    }

    /**
     * Defaults appear in this order: rotate, flip, crop, each an ImageItem that pairs a
     * FrameToolIds id with its icon.
     */
    val optionList: DataSourceArrayList<y_2> by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            add(
                v_2(
                    5,
                    FrameToolIds.rotate,
                    ImageSource.create(DrawableIds.icon_tool_rotate)
                )
            )
            add(
                v_2(
                    3,
                    FrameToolIds.flip,
                    ImageSource.create(DrawableIds.icon_tool_flip)
                )
            )
            add(
                v_2(
                    4,
                    FrameToolIds.crop,
                    ImageSource.create(DrawableIds.icon_option_transform_crop)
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
     * A SwitchItem with the to_front id sits between two identical WeightedSpaceItem(1) entries.
     */
    val quickOptionsList: DataSourceArrayList<y_2> by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            add(c0_2(1))
            add(
                q0_2(
                    0,
                    FrameToolIds.to_front,
                    ImageSource.create(DrawableIds.icon_to_front)
                )
            )
            add(c0_2(1))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    constructor() : this(null)
    constructor(parc: Parcel?) : super(parc)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame {
                return UiConfigFrame(source)
            }

            override fun newArray(size: Int): Array<UiConfigFrame?> {
                return arrayOfNulls(size)
            }
        }
    }

    public override fun clone(): Any {
        return super.clone()
    }
}
