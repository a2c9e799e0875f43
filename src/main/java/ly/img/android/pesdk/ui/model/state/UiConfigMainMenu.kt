package ly.img.android.pesdk.ui.model.state

import adjustment.AdjustmentToolIds
import android.os.Parcel
import android.os.Parcelable
import app.datasource.DataSourceIdItemList
import audio.AudioToolIds
import brush.BrushToolIds
import common.DrawableIds
import common.StringIds
import composition.ResourceIds
import core.EditorMode
import core.Feature
import filter.FilterToolIds
import focus.FocusToolIds
import frame.FrameToolIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import overlay.OverlayToolIds
import resources.StickerToolIds
import text.TextToolIds
import transform.TransformToolIds
import trim.TrimToolIds

/**
 * The main menu: the tools it lists and the quick bar above it.
 *
 * The tool list starts with every tool; when the model is bound to an editor, the tools whose
 * feature that editor does not offer are dropped (a photo editor lists no composition, trim or
 * audio tool). Tools with ids of their own are kept.
 *
 * The quick bar ([panelItem]) holds, in three groups: background removal (switch 4) and mute
 * (switch 3), play/pause (switch 2), undo (0) and redo (1). The mute and play switches are video
 * controls: outside the video editor they give way to spaces.
 */
open class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The tools of the main menu, in menu order. */
    val toolList: DataSourceIdItemList<IdItem> by setting(DataSourceIdItemList<IdItem>(defaultTools().map { it.first }))

    /** The quick bar items (switches and options, laid out in groups with spaces between). */
    val panelItem: DataSourceArrayList<PanelItem> by setting(DataSourceArrayList<PanelItem>().also { list ->
        SpaceItem.layoutGroups(
            list = list,
            groups = listOf(
                listOf<PanelItem?>(
                    SwitchItem(ITEM_REMOVE_BACKGROUND, StringIds.pesdk_color_title_removeBackground, ImageSource.create(DrawableIds.imgly_icon_bgremoval)),
                    SwitchItem(ITEM_MUTE, StringIds.pesdk_videoRegionOfInterest_option_mute_title_name, ImageSource.create(DrawableIds.imgly_icon_mute_unmute))
                ),
                listOf<PanelItem?>(
                    SwitchItem(ITEM_PLAY_PAUSE, StringIds.pesdk_videoRegionOfInterest_option_mute_title_name, ImageSource.create(DrawableIds.imgly_icon_play_pause_option))
                ),
                listOf<PanelItem?>(
                    OptionItem2(ITEM_UNDO, DrawableIds.imgly_icon_undo, false),
                    OptionItem2(ITEM_REDO, DrawableIds.imgly_icon_redo, false)
                )
            )
        )
    })

    /** True if a tool opened from the menu closes back to the menu once it is done. */
    var isCloseMenu: Boolean by setting(true)

    private var trailingToolIdValue: String? by setting(null)

    /** The id of a tool that opens by itself after the start tools (trim, transform), or null. */
    fun getTrailingToolId(): String? = trailingToolIdValue

    fun setTrailingToolId(toolId: String?) {
        trailingToolIdValue = toolId
    }

    /** A configuration: it is not part of the undo history. */
    override fun b0(): Boolean = false

    /** Drops the tools and video controls the editor of this model does not offer. */
    override fun removeUnsupportedOptions() {
        super.removeUnsupportedOptions()
        val features = defaultTools().associate { it.first.id to it.second }
        toolList.removeIf { item -> features[item.id]?.let { !hasFeature(it) } ?: false }

        if (stateType != EditorMode.VESDK) {
            for (i in panelItem.indices) {
                val item = panelItem[i]
                if (item !is SpaceItem && (item.id == ITEM_MUTE || item.id == ITEM_PLAY_PAUSE)) {
                    panelItem[i] = SpaceItem(SpaceItem.defaultSize)
                }
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        /** Quick bar item ids, as MenuToolPanel handles them. */
        const val ITEM_UNDO = 0
        const val ITEM_REDO = 1
        const val ITEM_PLAY_PAUSE = 2
        const val ITEM_MUTE = 3
        const val ITEM_REMOVE_BACKGROUND = 4

        private const val TRANSFORM_TOOL_ID = "imgly_tool_transform"

        /** The id of the transform (crop) tool. */
        @JvmStatic
        fun getTransformToolId(): String = TRANSFORM_TOOL_ID

        /**
         * Every tool of the menu with the feature it belongs to, in menu order. Text design
         * ("imgly_tool_text_design") is left out while its panels are out of the build (README).
         */
        private fun defaultTools(): List<Pair<DefaultItem, Feature>> = listOf(
            DefaultItem("imgly_tool_composition", ResourceIds.pesdk_composition_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_composition)) to Feature.COMPOSITION,
            DefaultItem("imgly_tool_trim", TrimToolIds.pesdk_trim_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_trim)) to Feature.TRIM,
            DefaultItem("imgly_tool_audio_overlay_options", AudioToolIds.pesdk_audio_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_audio)) to Feature.AUDIO,
            DefaultItem(TRANSFORM_TOOL_ID, TransformToolIds.pesdk_transform_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_transform)) to Feature.TRANSFORM,
            DefaultItem("imgly_tool_filter", FilterToolIds.pesdk_filter_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_filter)) to Feature.FILTER,
            DefaultItem("imgly_tool_adjustment", AdjustmentToolIds.pesdk_adjustments_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_adjustment)) to Feature.ADJUSTMENTS,
            DefaultItem("imgly_tool_focus", FocusToolIds.pesdk_focus_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_focus)) to Feature.FOCUS,
            DefaultItem("imgly_tool_sticker_selection", StickerToolIds.pesdk_sticker_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_sticker)) to Feature.STICKER,
            DefaultItem("imgly_tool_text", TextToolIds.pesdk_text_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_text)) to Feature.TEXT,
            DefaultItem("imgly_tool_overlay", OverlayToolIds.pesdk_overlay_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_overlay)) to Feature.OVERLAY,
            DefaultItem("imgly_tool_frame", FrameToolIds.pesdk_frame_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_frame)) to Feature.FRAME,
            DefaultItem("imgly_tool_brush", BrushToolIds.pesdk_brush_title_name, ImageSource.create(DrawableIds.imgly_icon_tool_brush)) to Feature.BRUSH
        )

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)
            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }
    }
}
