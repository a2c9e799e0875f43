package ly.img.android.pesdk.ui.model.state

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.audio.Color2
import app.datasource.DataSourceIdItemList
import core.EditorMode
import labels.FilterResources
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AlignItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ColorItem3
import ly.img.android.pesdk.ui.panels.item.FilterIconItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.IdNameItem
import ly.img.android.pesdk.ui.panels.item.ImagePairItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.StaticIconItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem
import ly.img.android.pesdk.utils.ItemList
import resources.ColorResIds
import resources.DrawableIds

/**
 * The configuration class for the text feature.
 */
class UiConfigText : ImglySettings {

    /**
     * The list of options shown in the shelf menu
     */
    val optionList: ItemList<PanelItem> by SettingValue(
        ItemList<PanelItem>().apply {
            // Items appear in the shelf in this order. Option 13 is stripped by
            // removeUnsupportedOptions unless the export mode is VESDK.
            add(StaticIconItem(13))
            add(StaticIconItem(2))
            add(ImagePairItem(3, 0))
            add(ImagePairItem(4, 0))
            add(AlignItem(5, Paint.Align.CENTER))
        },
        ItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Drops option 13 from the shelf menu unless running as VESDK.
     */
    override fun removeUnsupportedOptions() {
        // Removals from the base class run first, then this class removes its own option.
        super.removeUnsupportedOptions()
        if (requiredExport != EditorMode.VESDK) {
            optionList.removeAll { it.id == 13 }
        }
    }

    /**
     * The list of options shown in the quickbar menu
     */
    val quickOptionsList: ItemList<PanelItem> by SettingValue(
        ItemList<PanelItem>().apply {
            add(FilterIconItem(0))
            add(FilterIconItem(9))

            // Weighted spacers split the quickbar into groups, with the filter icons on the left,
            // the switch in the middle and the color options on the right.
            add(WeightedSpaceItem(1))

            add(SwitchItem(8, FilterResources.backgroundModeName, DrawableIds.backgroundModeIcon))

            add(WeightedSpaceItem(1))
            add(OptionItem2(11, DrawableIds.textColorIcon, false))
            add(OptionItem2(12, DrawableIds.backgroundColorIcon, false))
        },
        ItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The font to be used by default. If not set will apply the first font
     * from [fontList]
     */
    val fontId: String
        get() {
            // The first read with no explicit font caches the first font's id into
            // defaultFontIdValue, so later changes to fontList no longer move the default. An
            // empty list stores null and then throws, and every later read retries and throws
            // again until a font is supplied.
            var value = defaultFontIdValue
            if (value == null) {
                value = fontList.firstOrNull()?.id
                defaultFontIdValue = value
                if (value == null) {
                    throw RuntimeException(
                        "The UiConfigText.fontList is empty, please provide at minimum one " +
                            "item or set UiConfigText.setDefaultFont(String id)"
                    )
                }
            }
            return value
        }

    /**
     * The list of fonts that are shown in the text UI
     */
    val fontList: DataSourceIdItemList<FontItem> by SettingValue(
        DataSourceIdItemList<FontItem>().apply {
            // Rebuilds fontPreviewList from the fonts whenever the font list changes
            addListener(object : ItemList.Listener {
                // Every structural change clears fontPreviewList and rebuilds it from the whole
                // list, so the previews always match fontList in content and order, at the cost of
                // a full rebuild per change.
                override fun onItemChanged(data: List<*>, index: Int) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                override fun onItemRangeChanged(data: List<*>, start: Int, count: Int) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                override fun onListChanged(data: List<*>) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                override fun onItemAdded(data: List<*>, index: Int) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                override fun onItemRemoved(data: List<*>, index: Int) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                override fun onItemMoved(data: List<*>, fromPosition: Int, toPosition: Int) {
                    val previewList = fontPreviewList
                    previewList.clear()
                    addTextItems(data, previewList)
                }

                // Nothing is needed before a removal, because onItemRemoved rebuilds the previews
                // afterwards.
                override fun onItemRemoving(data: List<*>, index: Int) {
                }

                override fun onItemRangeRemoving(data: List<*>, start: Int, count: Int) {
                }
            })
        },
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Filled only by the fontList listener as id and name pairs mirroring fontList. Anything added
     * here directly is lost on the next font list change.
     */
    val fontPreviewList: DataSourceIdItemList<IdNameItem> by SettingValue(
        DataSourceIdItemList<IdNameItem>(),
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The list with text color options. Each option has a name resource and an ARGB color value.
     */
    val textColorList: ItemList<ColorItem2> by SettingValue(
        ItemList<ColorItem2>().apply {
            // The pipette is the first entry, so the default color picked by textColor comes from
            // the entries after it.
            add(ColorItem3(ColorResIds.pipette))
            add(ColorItem2(ColorResIds.white, Color2(-1)))
            add(ColorItem2(ColorResIds.gray, Color2(-8553091)))
            add(ColorItem2(ColorResIds.black, Color2(-16777216)))
            add(ColorItem2(ColorResIds.lightBlue, Color2(-10040065)))
            add(ColorItem2(ColorResIds.blue, Color2(-10057985)))
            add(ColorItem2(ColorResIds.purple, Color2(-7969025)))
            add(ColorItem2(ColorResIds.orchid, Color2(-4364317)))
            add(ColorItem2(ColorResIds.pink, Color2(-39477)))
            add(ColorItem2(ColorResIds.red, Color2(-1617840)))
            add(ColorItem2(ColorResIds.orange, Color2(-882603)))
            add(ColorItem2(ColorResIds.gold, Color2(-78746)))
            add(ColorItem2(ColorResIds.yellow, Color2(-2205)))
            add(ColorItem2(ColorResIds.lime, Color2(-3408027)))
            add(ColorItem2(ColorResIds.green, Color2(-6492266)))
            add(ColorItem2(ColorResIds.turquoise, Color2(-11206678)))
        },
        ItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The list with text background color options. Each option has a name resource and an ARGB color value;
     * unlike [textColorList] it also offers a fully transparent color.
     */
    val textBackgroundColorList: ItemList<ColorItem2> by SettingValue(
        ItemList<ColorItem2>().apply {
            add(ColorItem3(ColorResIds.pipette))
            // Only the background list offers this zero color, which is the fully transparent ARGB
            // value.
            add(ColorItem2(ColorResIds.transparent, Color2(0)))
            add(ColorItem2(ColorResIds.white, Color2(-1)))
            add(ColorItem2(ColorResIds.gray, Color2(-8553091)))
            add(ColorItem2(ColorResIds.black, Color2(-16777216)))
            add(ColorItem2(ColorResIds.lightBlue, Color2(-10040065)))
            add(ColorItem2(ColorResIds.blue, Color2(-10057985)))
            add(ColorItem2(ColorResIds.purple, Color2(-7969025)))
            add(ColorItem2(ColorResIds.orchid, Color2(-4364317)))
            add(ColorItem2(ColorResIds.pink, Color2(-39477)))
            add(ColorItem2(ColorResIds.red, Color2(-1617840)))
            add(ColorItem2(ColorResIds.orange, Color2(-882603)))
            add(ColorItem2(ColorResIds.gold, Color2(-78746)))
            add(ColorItem2(ColorResIds.yellow, Color2(-2205)))
            add(ColorItem2(ColorResIds.lime, Color2(-3408027)))
            add(ColorItem2(ColorResIds.green, Color2(-6492266)))
            add(ColorItem2(ColorResIds.turquoise, Color2(-11206678)))
        },
        ItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Null means no default has been set or resolved yet. The textColor getter fills it from
     * textColorList on first read.
     */
    private var defaultTextColorRaw: Int? by SettingValue<Int?>(
        null,
        Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Null means unresolved. The textBackgroundColor getter fills it from textBackgroundColorList
     * on first read.
     */
    private var defaultTextBackgroundColor: Int? by SettingValue<Int?>(
        null,
        Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    private var defaultFontIdValue: String? by SettingValue<String?>(
        null,
        String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    private val defaultTextAlignmentValue: Paint.Align by SettingValue(
        Paint.Align.CENTER,
        Paint.Align::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * The color to be set as the default color for text color
     */
    val textColor: Int
        get() {
            val value = defaultTextColorRaw
            if (value == null) {
                if (textColorList.size > 0) {
                    // The first entry that is not a ColorItem3 is used, so the leading pipette
                    // entry is skipped. With the defaults here that picks white. The result is
                    // cached, so later edits to textColorList do not change it.
                    val color = textColorList.firstOrNull { it !is ColorItem3 }!!.color.toArgb()
                    defaultTextColorRaw = color
                    return color
                } else {
                    throw RuntimeException(
                        "The UiConfigText.textColorList is empty, please provide at minimum one " +
                            "item or set UiConfigText.setDefaultTextColor(int color)"
                    )
                }
            }
            return value
        }

    /**
     * The color to be set as the default color for text background
     */
    val textBackgroundColor: Int
        get() {
            val value = defaultTextBackgroundColor
            if (value == null) {
                if (textBackgroundColorList.size > 0) {
                    // This skips the pipette entry just as textColor does, so with the defaults
                    // here the background starts as the transparent entry.
                    val color = textBackgroundColorList.firstOrNull { it !is ColorItem3 }!!.color.toArgb()
                    defaultTextBackgroundColor = color
                    return color
                } else {
                    throw RuntimeException(
                        "The UiConfigText.textBackgroundColorList is empty, please provide at minimum one " +
                            "item or set UiConfigText.setDefaultTextBackgroundColor(int color)"
                    )
                }
            }
            return value
        }

    /**
     * The default text alignment
     */
    val textAlignment: Paint.Align
        get() = defaultTextAlignmentValue

    /**
     * Sets the list of fonts that are shown in the text UI.
     *
     * @param fontList [List] The list of available fonts.
     * @return [UiConfigText]
     */
    fun setFontList(fontList: List<FontItem>): UiConfigText {
        this.fontList.setAll(fontList)
        return this
    }

    /**
     * Sets the color to be used for editing text
     *
     * @param color [int] The color to be used for text
     * @return [UiConfigText]
     */
    fun setTextColor(color: Int): UiConfigText {
        // Once set, textColor returns this value and no longer looks at textColorList.
        defaultTextColorRaw = color
        return this
    }

    /**
     * This configuration is never included in exported settings.
     */
    override fun isExportable(): Boolean = false

    /**
     * This widens clone to public so callers outside the class hierarchy can copy the settings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private fun addTextItems(source: List<*>, target: DataSourceIdItemList<IdNameItem>): DataSourceIdItemList<IdNameItem> {
        for (it in source) {
            // Entries that are not FontItem are skipped rather than failing the rebuild.
            val item = (it as? FontItem) ?: continue
            target.add(IdNameItem(item.id, item.name))
        }
        return target
    }

    /**
     * @suppress
     */
    @JvmOverloads constructor(parcel: Parcel? = null) : super(parcel)

    companion object {

        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            // This rebuilds the settings through the Parcel constructor, which passes the parcel
            // to the base class.
            override fun createFromParcel(source: Parcel) =
                UiConfigText(source)

            // Returns an array of nulls for Parcelable to fill.
            override fun newArray(size: Int) =
                arrayOfNulls<UiConfigText>(size)
        }
    }
}
