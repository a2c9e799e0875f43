package app.config

import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import app.datasource.DataSourceIdItemList
import ly.img.android.pesdk.R
import panel.PanelData

object ConfigRegistry {
    /** Tool id, panel class in ly.img.android.pesdk.ui.panels, title (0: none of its own). */
    private val TOOL_PANELS = listOf(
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

    /**
     * Runs once, on first access to the object, before any call to registerStateDefaults runs.
     */
    init {
        UiState.registerPanel(PanelData("imgly_tool_mainmenu", MenuToolPanel::class.java))
        UiState.registerTitle(iv.b_2("imgly_tool_mainmenu", tu.f_2.J))
        // The tools by class name: a panel whose class is not in the build opens nothing.
        for ((toolId, panelName, title) in TOOL_PANELS) {
            UiState.registerPanel(PanelData(toolId, "ly.img.android.pesdk.ui.panels.$panelName"))
            if (title != 0) UiState.registerTitle(iv.b_2(toolId, title))
        }
    }

    // Packs whose classes are missing at runtime are skipped.
    @JvmStatic
    fun registerStateDefaults(stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler) {

        // Each pack has its own try, so a missing class in one still lets the following packs
        // register.
        try {
            stateHandler.G0(UiConfigFilter::class).m0(qs.r1_2.a())
        } catch (e: NoClassDefFoundError) {
        }

        try {
            stateHandler.G0(UiConfigText::class).apply {
                setFontList(rs.a_2.getFontPack())
            }
        } catch (e: NoClassDefFoundError) {
        }

        try {
            stateHandler.G0(UiConfigFrame::class).apply {
                T0(ts.a_2.getFramePack())
            }
        } catch (e: NoClassDefFoundError) {
        }

        try {
            stateHandler.G0(UiConfigOverlay::class).n0(us.a_2.a())
        } catch (e: NoClassDefFoundError) {
        }

        // The outer catch covers UiConfigSticker itself. The inner ones let either sticker pack be
        // absent alone.
        try {
            stateHandler.G0(UiConfigSticker::class).apply {
                val list = DataSourceIdItemList<Any>()
                try {
                    list.add(ws.c_2.a())
                } catch (e: NoClassDefFoundError) {
                }
                try {
                    list.add(xs.c_2.a())
                } catch (e: NoClassDefFoundError) {
                }
                // Set even when both adds failed, leaving an empty list.
                X0(list)
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
