package panel

import ly.img.android.pesdk.R
import ly.img.android.pesdk.ui.model.state.UiState

/**
 * The editor's tools: each tool id with the panel class that shows it (in
 * ly.img.android.pesdk.ui.panels, named so that a panel whose class is not in the build opens
 * nothing) and the title the top bar shows for it. Registered in [UiState]'s stores the first time
 * this object is used.
 */
object ToolPanels {

    /** The tool at the bottom of the tool stack: the main menu listing the other tools. */
    const val MAIN_MENU = "imgly_tool_mainmenu"

    /** The tool that trims when the active sprite layer shows in a video. */
    const val SPRITE_DURATION = "imgly_tool_sprite_duration"

    /** Tool id, panel class in ly.img.android.pesdk.ui.panels, title (0: none of its own). */
    private val TOOL_PANELS = listOf(
        Triple(MAIN_MENU, "MenuToolPanel", tu.f_2.J),
        Triple("imgly_tool_transform", "TransformToolPanel", R.string.pesdk_transform_title_name),
        Triple("imgly_tool_frame", "FrameOptionToolPanel", R.string.pesdk_frame_title_name),
        Triple("imgly_tool_frame_replacement", "FrameToolPanel", R.string.pesdk_frame_title_name),
        Triple("imgly_tool_text", "TextToolPanel", R.string.pesdk_text_title_name),
        Triple("imgly_tool_text_options", "TextOptionToolPanel", R.string.pesdk_text_title_name),
        Triple("imgly_tool_text_font", "TextFontOptionToolPanel", R.string.pesdk_text_title_name),
        Triple("imgly_tool_text_foreground_color", "ColorOptionTextForegroundToolPanel", R.string.pesdk_text_title_name),
        Triple("imgly_tool_text_background_color", "ColorOptionTextBackgroundToolPanel", R.string.pesdk_text_title_name),
        Triple("imgly_tool_text_design", "ObviLixToolPanel", R.string.pesdk_obvilix_title_name),
        Triple("imgly_tool_text_design_options", "ObviLixOptionToolPanel", R.string.pesdk_obvilix_title_name),
        Triple("imgly_tool_sticker_selection", "StickerToolPanel", R.string.pesdk_sticker_title_name),
        Triple("imgly_tool_sticker_options", "StickerOptionToolPanel", R.string.pesdk_sticker_title_name),
        Triple("imgly_tool_sticker_ink_color", "ColorOptionStickerInkToolPanel", R.string.pesdk_sticker_title_name),
        Triple("imgly_tool_sticker_tint_color", "ColorOptionStickerTintToolPanel", R.string.pesdk_sticker_title_name),
        Triple("imgly_tool_overlay", "OverlayToolPanel", R.string.pesdk_overlay_title_name),
        Triple("imgly_tool_audio_overlay_options", "AudioOverlayOptionsToolPanel", R.string.pesdk_audio_title_name),
        Triple("imgly_tool_audio_gallery", "AudioGalleryToolPanel", R.string.pesdk_audio_title_name),
        Triple("imgly_tool_composition", "VideoCompositionToolPanel", R.string.pesdk_composition_title_name),
        Triple("imgly_tool_composition_trim", "VideoCompositionTrimToolPanel", R.string.pesdk_composition_title_name),
        Triple("imgly_tool_trim", "VideoTrimToolPanel", R.string.pesdk_trim_title_name),
        Triple("imgly_tool_video_library", "VideoLibraryToolPanel", R.string.pesdk_composition_title_name),
        Triple("imgly_tool_adjustment", "AdjustmentToolPanel", R.string.pesdk_adjustments_title_name),
        Triple("imgly_tool_brush", "BrushToolPanel", R.string.pesdk_brush_title_name),
        Triple("imgly_tool_filter", "FilterToolPanel", R.string.pesdk_filter_title_name),
        Triple("imgly_tool_focus", "FocusToolPanel", R.string.pesdk_focus_title_name),
    )

    init {
        for ((toolId, panelName, title) in TOOL_PANELS) {
            UiState.registerPanel(PanelData(toolId, "ly.img.android.pesdk.ui.panels.$panelName"))
            if (title != 0) UiState.registerTitle(iv.TitleData(toolId, title))
        }
        // The sprite-duration tool (start and end time of the active sticker or text in a video)
        // comes from a package of its own.
        UiState.registerPanel(PanelData(SPRITE_DURATION, "ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel"))
    }

    /**
     * Makes sure the tools are registered (the first call registers them; a later registration of
     * the same id, by a host, replaces the default).
     */
    @JvmStatic
    fun registerDefaults() {
        // The registration runs in init, on first use of this object.
    }
}
