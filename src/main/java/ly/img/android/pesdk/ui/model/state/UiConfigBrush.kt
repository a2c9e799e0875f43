/*
 * Configures the brush tool with a colour palette headed by a pipette item, hardness and size
 * limits, a quick option row and an option list, each declared as a setting.
 * resolveDefaultBrushColor chooses the stroke color lazily. A value set through
 * withDefaultBrushColor wins. Otherwise the first palette entry that is not a pipette is taken and
 * written back, so later calls return it directly. colors exposes the private palette typed as an
 * ArrayList, which compiles because ItemList is assignable to it.
 */
package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import app.audio.Color2 as ColorValue
import brushresources.BrushIcons
import brushresources.BrushToolIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorPaletteItem
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2 as QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.StaticThumbnailItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem
import ly.img.android.pesdk.utils.ItemList
import uiresources.ColorResIds
import uiresources.DrawableIds

open class UiConfigBrush : ImglySettings {
    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Order matters: the pipette comes first, so default color resolution skips it and takes the
     * next entry.
     */
    private var colorList: ItemList<ColorPaletteItem> by setting(ItemList<ColorPaletteItem>().apply {
        this.add(ColorPipetteItem(ColorResIds.titleColorPipette))
        this.add(ColorPaletteItem(ColorResIds.titleWhite, ColorValue(-1)))
        this.add(ColorPaletteItem(ColorResIds.titleGray, ColorValue(-8553091)))
        this.add(ColorPaletteItem(ColorResIds.titleBlack, ColorValue(-16777216)))
        this.add(ColorPaletteItem(ColorResIds.titleLightBlue, ColorValue(-10040065)))
        this.add(ColorPaletteItem(ColorResIds.titleBlue, ColorValue(-10057985)))
        this.add(ColorPaletteItem(ColorResIds.titleViolet, ColorValue(-7969025)))
        this.add(ColorPaletteItem(ColorResIds.titlePurple, ColorValue(-4364317)))
        this.add(ColorPaletteItem(ColorResIds.titlePink, ColorValue(-39477)))
        this.add(ColorPaletteItem(ColorResIds.titleRed, ColorValue(-1617840)))
        this.add(ColorPaletteItem(ColorResIds.titleOrange, ColorValue(-882603)))
        this.add(ColorPaletteItem(ColorResIds.titleGold, ColorValue(-78746)))
        this.add(ColorPaletteItem(ColorResIds.titleYellow, ColorValue(-2205)))
        this.add(ColorPaletteItem(ColorResIds.titleLime, ColorValue(-3408027)))
        this.add(ColorPaletteItem(ColorResIds.titleGreen, ColorValue(-6492266)))
        this.add(ColorPaletteItem(ColorResIds.titleTurquoise, ColorValue(-11206678)))
    })
    /**
     * The default color of the brush.
     */
    private var defaultBrushColor: Int? by setting(null)

    /**
     * The maximum hardness value in a brush.
     */
    var maximumHardness: Float by setting(1.0f)
    /**
     * The minimum hardness value in a brush.
     */
    var minimumHardness: Float by setting(0.01f)

    /**
     * The maximum size value in a brush.
     */
    var maximumSize: Float by setting(0.125f)
    /**
     * The minimum size value in a brush.
     */
    var minimumSize: Float by setting(0f)

    /**
     * This list is for quick access to change tool or value.
     */
    val quickOptionList: ItemList<PanelItem> by setting(ItemList<PanelItem>().apply {
        // The item ids 7, 6, 3 and 2 here are distinct from the ids 4, 1 and 5 used in optionList.
        this.add(IconItem(7, BrushToolIds.titleDelete, ImageSource.create(DrawableIds.imgly_icon_delete)))
        this.add(SpaceItem(48))
        this.add(WeightedSpaceItem(1))
        this.add(SwitchItem(6, BrushToolIds.titleBringToFront, ImageSource.create(DrawableIds.imgly_icon_to_front)))
        this.add(WeightedSpaceItem(1))
        this.add(QuickOptionItem(3, DrawableIds.imgly_icon_option_line_width, false))
        this.add(QuickOptionItem(2, DrawableIds.imgly_icon_option_color, false))
    })


    val optionList: ItemList<StaticThumbnailItem> by setting(ItemList<StaticThumbnailItem>().apply {
        // += adds to the list in place, so the color item is first, followed by the soft brush and
        // the eraser.
        this += ColorItem(4, 0)
        this += StaticThumbnailItem(1, BrushToolIds.titleSoft, ImageSource.create(DrawableIds.imgly_icon_option_brush_soft))
        this += StaticThumbnailItem(5, BrushToolIds.titleEraser, ImageSource.create(BrushIcons.imgly_icon_option_brush_eraser))
    })

    /**
     * The palette of possible stroke colors.
     */
    val colors: ArrayList<ColorPaletteItem>
        get() = colorList

    /**
     * Returns the default stroke color of the brush. If none is set, the color of the first item in the list of colors
     * that is not a [ColorPipetteItem] is taken and stored as default; if there is none, it returns [Color.WHITE].
     */
    @ColorInt
    fun resolveDefaultBrushColor(): Int {
        return if (defaultBrushColor == null) {
            // An empty palette throws a RuntimeException instead of falling back to white.
            if (colorList.size <= 0) {
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
            // If every entry is a pipette, or the first candidate has no color value, the result
            // is WHITE. That fallback is not stored, so the next call searches again. For example,
            // a palette of just the pipette returns WHITE on every call.
            colorList.firstOrNull { it !is ColorPipetteItem }
                    ?.color?.value?.also { defaultBrushColor = it } ?: Color.WHITE
        } else {
            // Reached only when defaultBrushColor was non-null at the check above.
            defaultBrushColor!!
        }
    }

    /**
     * Sets the default stroke color of the brush.
     */
    fun withDefaultBrushColor(@ColorInt color: Int): UiConfigBrush = apply {
        // apply returns this, so the call can be chained on the same instance.
        defaultBrushColor = color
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
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            // Rebuilds the settings through the Parcel constructor.
            override fun createFromParcel(source: Parcel): UiConfigBrush {
                return UiConfigBrush(source)
            }

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            override fun newArray(size: Int): Array<UiConfigBrush?> {
                return arrayOfNulls(size)
            }
        }
    }
}
