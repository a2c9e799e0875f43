package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.Color2
import core.EditorMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AddStickerItem as a0_2
import ly.img.android.pesdk.ui.panels.item.IdItem as a_2
import ly.img.android.pesdk.ui.panels.item.IconItem as b0_2
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem as c0_2
import ly.img.android.pesdk.ui.panels.item.ItemListItem as e0_2
import ly.img.android.pesdk.ui.panels.item.IndexedThumbnailItem as f0_2
import ly.img.android.pesdk.ui.panels.item.OptionItem as g0_2
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import ly.img.android.pesdk.ui.panels.item.OptionItem2 as w_2
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem as x_2
import ly.img.android.pesdk.ui.panels.item.PanelItem as y_2
import app.datasource.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.StickerToolIds
import uiresources.ColorResIds
import uiresources.DrawableIds

/**
 * Settings of the sticker tool: the sticker categories and the option, quick option and
 * color lists.
 */
open class UiConfigSticker(parcel: Parcel? = null) :
    ImglySettings(parcel) {

    private val stickerListsValue by ImglySettings.d_2(
        DataSourceIdItemList<a_2>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Contains all sticker categories.
     */
    fun V0(): DataSourceIdItemList<a_2> = stickerListsValue

    /**
     * The options of the sticker tool.
     */
    val optionList by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            add(g0_2(16))
            add(g0_2(14))
            add(g0_2(13))
            add(ly.img.android.pesdk.ui.panels.item.SwitchItem(15, StickerToolIds.k, DrawableIds.l))
            add(f0_2(2, 0))
            add(f0_2(1, 0))
            add(g0_2(12))
            add(g0_2(10))
            add(g0_2(11))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The quick options shown for a selected sticker.
     */
    val quickOptionList by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            add(b0_2(0, StickerToolIds.a, ImageSource.create(DrawableIds.a)))
            add(b0_2(7, StickerToolIds.f, ImageSource.create(DrawableIds.f)))
            add(c0_2(1))
            add(b0_2(3, StickerToolIds.h, ImageSource.create(DrawableIds.h)))
            add(q0_2(6, StickerToolIds.c, ImageSource.create(DrawableIds.F)))
            add(c0_2(1))
            add(w_2(9, DrawableIds.T, false))
            add(w_2(8, DrawableIds.A, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The colors offered for stickers.
     */
    val stickerColorList by ImglySettings.d_2(
        DataSourceArrayList<j_2>().apply {
            add(k_2(ColorResIds.o))
            add(j_2(ColorResIds.r, Color2(0x00000000))) // Transparent
            // Hex literals above 0x7FFFFFFF are Long, hence toInt(), which keeps the same 32 bits;
            // 0xFFFFFFFF becomes -1.
            add(j_2(ColorResIds.s, Color2(0xFFFFFFFF.toInt()))) // White
            add(j_2(ColorResIds.h, Color2(0xFF7D7D7D.toInt())))
            add(j_2(ColorResIds.e, Color2(0xFF000000.toInt())))
            add(j_2(ColorResIds.j, Color2(0xFF66CCFF.toInt())))
            add(j_2(ColorResIds.f, Color2(0xFF6686FF.toInt())))
            add(j_2(ColorResIds.p, Color2(0xFF8666FF.toInt())))
            add(j_2(ColorResIds.m, Color2(0xFFBD67E3.toInt())))
            add(j_2(ColorResIds.n, Color2(0xFFFF65CB.toInt())))
            add(j_2(ColorResIds.q, Color2(0xFFE75050.toInt())))
            add(j_2(ColorResIds.l, Color2(0xFFF28855.toInt())))
            add(j_2(ColorResIds.g, Color2(0xFFFECC66.toInt())))
            add(j_2(ColorResIds.t, Color2(0xFFFFF763.toInt())))
            add(j_2(ColorResIds.k, Color2(0xFFCBFF65.toInt())))
            add(j_2(ColorResIds.i, Color2(0xFF9CEF96.toInt())))
            add(j_2(ColorResIds.d, Color2(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Adds the given sticker to the personal sticker category, creating the category if needed.
     *
     * @param imageStickerItem The sticker to add.
     */
    fun D0(imageStickerItem: x_2) {
        // The safe cast yields null both when the personal category is missing and when it has
        // another type; either way a new one-item list is started.
        val currentStickers = T0("imgly_sticker_category_personal") as? e0_2
        // Copying the items leaves the old category's list untouched, and the new sticker is
        // appended last.
        val items = if (currentStickers == null) ArrayList(1) else ArrayList(currentStickers.items)
        items.add(imageStickerItem)

        // With a personal category present this finds its slot; without one it finds the first
        // entry that is not an a0_2, so the new category goes in front of it. a0_2 entries are
        // never chosen.
        var oldEntry = V0().indexOfFirst { it !is a0_2 && (it.id == "imgly_sticker_category_personal" || currentStickers == null) }

        // The newest sticker's thumbnail becomes the category thumbnail.
        val newEntry = e0_2(
                "imgly_sticker_category_personal",
                StickerToolIds.o,
                imageStickerItem.getThumbnailSource(),
                items
        )

        // replace current by the newly created one.
        if (oldEntry <= -1) {
            // No entry matched, for example an empty list or one holding only a0_2 entries, so the
            // category goes last.
            V0().add(newEntry)
        } else if (currentStickers == null) {
            // Inserting rather than replacing keeps the entry that was found.
            V0().add(oldEntry, newEntry)
        } else {
            V0()[oldEntry] = newEntry
        }
    }

    override fun H() {
        super.H()
        if (g0() == EditorMode.VESDK) return
        // Outside VESDK mode, entries matched by StickerTypeFilter are dropped from optionList.
        optionList.removeAll(StickerTypeFilter)
    }

    fun T0(groupId: String?): a_2? = V0().findById(groupId)

    fun X0(stickerLists: List<a_2>) {
        V0().setAll(stickerLists)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                return UiConfigSticker(source)
            }

            override fun newArray(size: Int): Array<UiConfigSticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
