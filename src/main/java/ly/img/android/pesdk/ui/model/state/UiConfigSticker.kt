/*
 * Holds the sticker tool's settings as ImglySettings-delegated properties: a category list reached
 * through V0, plus option, quick option and color lists that start with default entries. D0 builds
 * a personal category from the existing one plus a new sticker, then replaces, inserts or appends
 * it in the V0 list. T0 looks up a category by id, and X0 replaces the whole category list. H runs
 * the superclass step, then removes id-16 option items unless the editor mode is VESDK. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.audio.Color2
import core.EditorMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AddStickerItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.IndexedThumbnailItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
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

    /**
     * Starts as an empty list, and V0 is its only accessor, so D0, T0 and X0 all work on this one
     * list object.
     */
    private val stickerListsValue by ImglySettings.d_2(
        DataSourceIdItemList<IdItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Contains all sticker categories.
     */
    fun V0(): DataSourceIdItemList<IdItem> = stickerListsValue

    /**
     * The options of the sticker tool.
     */
    val optionList by ImglySettings.d_2(
        DataSourceArrayList<PanelItem>().apply {
            // StickerTypeFilter matches this entry, so H drops it in every mode other than VESDK.
            add(OptionItem(16))
            add(OptionItem(14))
            add(OptionItem(13))
            add(SwitchItem(15, StickerToolIds.k, DrawableIds.l))
            add(IndexedThumbnailItem(2, 0))
            add(IndexedThumbnailItem(1, 0))
            add(OptionItem(12))
            add(OptionItem(10))
            add(OptionItem(11))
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
        DataSourceArrayList<PanelItem>().apply {
            add(IconItem(0, StickerToolIds.a, ImageSource.create(DrawableIds.a)))
            add(IconItem(7, StickerToolIds.f, ImageSource.create(DrawableIds.f)))
            add(WeightedSpaceItem(1))
            add(IconItem(3, StickerToolIds.h, ImageSource.create(DrawableIds.h)))
            add(SwitchItem(6, StickerToolIds.c, ImageSource.create(DrawableIds.F)))
            add(WeightedSpaceItem(1))
            add(OptionItem2(9, DrawableIds.T, false))
            add(OptionItem2(8, DrawableIds.A, false))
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
            // The list's element type is j_2, so this k_2 entry must be a j_2 subtype; unlike the
            // entries after it, it is given no Color2.
            add(k_2(ColorResIds.o))
            add(j_2(ColorResIds.r, Color2(0x00000000))) // Transparent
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
    fun D0(imageStickerItem: ImageStickerItem) {
        // If an entry with this id exists but is not an ItemListItem, the as? cast yields null and
        // the code takes the path for a missing category.
        val currentStickers = T0("imgly_sticker_category_personal") as? ItemListItem
        // The items are copied into a new list, so the old category's list is not changed; the
        // added sticker always goes last.
        val items = if (currentStickers == null) ArrayList(1) else ArrayList(currentStickers.items)
        items.add(imageStickerItem)

        // With a personal category present this finds its slot; without one it finds the first
        // entry that is not an AddStickerItem, so the new category goes in front of it. AddStickerItem entries are
        // never chosen.
        var oldEntry = V0().indexOfFirst { it !is AddStickerItem && (it.id == "imgly_sticker_category_personal" || currentStickers == null) }

        // The category's thumbnail is taken from the sticker just added, so it follows the newest
        // sticker on each call.
        val newEntry = ItemListItem(
                "imgly_sticker_category_personal",
                StickerToolIds.o,
                imageStickerItem.getThumbnailSource(),
                items
        )

        // replace current by the newly created one.
        if (oldEntry <= -1) {
            // No entry matched, for example an empty list or one holding only AddStickerItem entries, so the
            // category goes last.
            V0().add(newEntry)
        } else if (currentStickers == null) {
            // Example: the list is [AddStickerItem, A, B] with no personal category, so oldEntry
            // is 1. The insert gives [AddStickerItem, personal, A, B].
            V0().add(oldEntry, newEntry)
        } else {
            // The existing personal category is swapped in place, so its position in the list is
            // kept.
            V0()[oldEntry] = newEntry
        }
    }

    /**
     * Example: the default optionList begins with OptionItem(16). After H in a non-VESDK mode, it
     * begins with OptionItem(14).
     */
    override fun H() {
        super.H()
        if (g0() == EditorMode.VESDK) return
        optionList.removeAll(StickerTypeFilter)
    }

    /**
     * Returns the first category for which findById matches; D0 uses it with the personal category
     * id.
     */
    fun T0(groupId: String?): IdItem? = V0().findById(groupId)

    /**
     * Swaps the contents of the same V0 list object rather than replacing the property.
     */
    fun X0(stickerLists: List<IdItem>) {
        V0().setAll(stickerLists)
    }

    /**
     * Widens clone to public. It returns whatever super.clone produces, typed as Any, so callers
     * must cast the result.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is the form Android's Parcelable
         * lookup expects.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigSticker> {
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                return UiConfigSticker(source)
            }

            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<UiConfigSticker?> {
                return arrayOfNulls(size)
            }
        }
    }
}
