/*
 * Copies a mostly nullable editor configuration onto an SDK SettingsList and onto class-level
 * members of several layer renderers. Callers fill the fields, then call applyOn, which works
 * through them in a fixed order. Each block acts only when its field is set, and per-tool objects
 * receive the same SettingsList through their own applyOn. The blocks that reach SDK classes
 * directly catch NoClassDefFoundError, so a missing module skips that block and the rest still
 * applies. Zoom and snapping writes go to static members, so they are shared process-wide rather
 * than stored in the given SettingsList.
 */
package ly.img.android.sdk.config

import android.util.Log
import core.EditorMode
import core.Feature
import adjustment.AdjustmentToolIds
import audio.AudioToolIds
import brush.BrushToolIds
import common.DrawableIds
import common.StringIds
import composition.ResourceIds
import filter.FilterToolIds
import focus.FocusToolIds
import frame.FrameToolIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.SnapPoints
import ly.img.android.pesdk.backend.layer.ObviLixLayerRenderer
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.DefaultItem
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.panels.item.SwitchItem
import overlay.OverlayToolIds
import resources.StickerToolIds
import text.TextToolIds
import obvilix.ObviLixToolIds
import transform.TransformToolIds
import trim.TrimToolIds

class Configuration {
    /**
     * Only true has an effect; null and false leave the aspect tool visibility as it is.
     */
    var forceCrop: Boolean? = null
    /**
     * Only false has an effect; null and true keep the default canvas mode.
     */
    var enableZoom: Boolean? = null
    /**
     * Only false has an effect, and it keeps the main menu open after a tool is used.
     */
    var singleToolUse: Boolean? = null
    /**
     * Any non-null value only produces a log message; no theme is applied.
     */
    var theme: String? = null

    var mainCanvasActions: Array<MainCanvasAction>? = null
    var tools: Array<Tool>? = null
    /**
     * When this stays null, applyOn still applies a default-constructed Export.
     */
    var export: Export? = null
    var custom: Custom? = null

    /**
     * sticker, text, filter, frame and overlay start as default instances, so their applyOn runs
     * even if the caller never assigns them. The other tool fields start null and are skipped
     * unless set.
     */
    var sticker: StickerClass? = StickerClass()
    var text: Text? = Text()
    var transform: Transform? = null
    var adjustment: Adjustment? = null
    var filter: FilterClass? = FilterClass()
    var brush: Brush? = null
    var frame: FrameClass? = FrameClass()
    var focus: Focus? = null
    var overlay: OverlayClass? = OverlayClass()
    var obvilix: Obvilix? = null
    var audio: AudioClass? = null
    var composition: CompositionClass? = null
    var trim: TrimClass? = null
    var watermark: WatermarkClass? = null
    // SNAPPING
    var snapping: Snapping? = null

    fun applyOn(config: SettingsList) {
        // Runs body on the receiver and swallows NoClassDefFoundError. The snapping code wraps
        // each target in its own call, so a renderer class that is absent does not stop writes to
        // the others.
        fun SettingsList.runSafe(body: SettingsList.() -> Unit) =
            try {
                body()
            } catch (ignore: NoClassDefFoundError) {
            }

        // tools
        tools?.let { tools ->
            try {
                val mainMenu =
                    config.getSettingsModel(UiConfigMainMenu::class.java).toolList
                // The menu is emptied before it is rebuilt, so the tools array fully replaces the
                // default tool list and sets its order. An empty array leaves an empty menu.
                mainMenu.clear()

                for (it in tools) {
                    // takeIf turns the item into null when the feature is not licensed or enabled,
                    // and such tools are then left out of the menu.
                    val toolItem = when (it) {
                        Tool.COMPOSITION -> DefaultItem(
                            "imgly_tool_composition",
                            ResourceIds.pesdk_composition_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_composition)
                        ).takeIf { config.isFeatureEnabled(Feature.COMPOSITION) }

                        Tool.AUDIO -> DefaultItem(
                            "imgly_tool_audio_overlay_options",
                            AudioToolIds.pesdk_audio_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_audio)
                        ).takeIf { config.isFeatureEnabled(Feature.AUDIO) }

                        Tool.ADJUSTMENT -> DefaultItem(
                            "imgly_tool_adjustment",
                            AdjustmentToolIds.pesdk_adjustments_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_adjustment)
                        ).takeIf { config.isFeatureEnabled(Feature.ADJUSTMENTS) }

                        Tool.BRUSH -> DefaultItem(
                            "imgly_tool_brush",
                            BrushToolIds.pesdk_brush_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_brush)
                        ).takeIf { config.isFeatureEnabled(Feature.BRUSH) }

                        Tool.FILTER -> DefaultItem(
                            "imgly_tool_filter",
                            FilterToolIds.pesdk_filter_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_filter)
                        ).takeIf { config.isFeatureEnabled(Feature.FILTER) }

                        Tool.FOCUS -> DefaultItem(
                            "imgly_tool_focus",
                            FocusToolIds.pesdk_focus_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_focus)
                        ).takeIf { config.isFeatureEnabled(Feature.FOCUS) }

                        Tool.FRAME -> DefaultItem(
                            "imgly_tool_frame",
                            FrameToolIds.pesdk_frame_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_frame)
                        ).takeIf { config.isFeatureEnabled(Feature.FRAME) }

                        Tool.OVERLAY -> DefaultItem(
                            "imgly_tool_overlay",
                            OverlayToolIds.pesdk_overlay_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_overlay)
                        ).takeIf { config.isFeatureEnabled(Feature.OVERLAY) }

                        Tool.STICKER -> DefaultItem(
                            "imgly_tool_sticker_selection",
                            StickerToolIds.pesdk_sticker_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_sticker)
                        ).takeIf { config.isFeatureEnabled(Feature.STICKER) }

                        Tool.TEXT -> DefaultItem(
                            "imgly_tool_text",
                            TextToolIds.pesdk_text_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_text)
                        ).takeIf { config.isFeatureEnabled(Feature.TEXT) }

                        // This entry is gated by the TEXT_DESIGN feature rather than a feature of
                        // its own name.
                        Tool.OBVILIX -> DefaultItem(
                            "imgly_tool_text_design",
                            ObviLixToolIds.pesdk_obvilix_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_text_design)
                        ).takeIf { config.isFeatureEnabled(Feature.TEXT_DESIGN) }

                        Tool.TRANSFORM -> DefaultItem(
                            "imgly_tool_transform",
                            TransformToolIds.pesdk_transform_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_transform)
                        ).takeIf { config.isFeatureEnabled(Feature.TRANSFORM) }

                        // isFeatureEnabled also requires the editor mode to be VESDK here, so trim
                        // is dropped in any other mode even when the feature is present.
                        Tool.TRIM -> DefaultItem(
                            "imgly_tool_trim",
                            TrimToolIds.pesdk_trim_title_name,
                            ImageSource.create(DrawableIds.imgly_icon_tool_trim)
                        ).takeIf { config.isFeatureEnabled(Feature.TRIM) }
                    }
                    if (toolItem != null) {
                        mainMenu.add(toolItem)
                    }
                }
            } catch (ignore: NoClassDefFoundError) {
            }
        }

        if (forceCrop == true) {
            try {
                config.getSettingsModel(UiConfigAspect::class.java).toolVisibility =
                    UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS

                // This must run before transform?.applyOn below so that the default reaches it. A
                // value the caller set explicitly is kept, and nothing happens when transform is
                // null.
                transform?.let {
                    if (it.allowFreeCrop == null) {
                        it.allowFreeCrop = false
                    }
                }
            } catch (ignore: NoClassDefFoundError) {
                // If no class found
            }
        }

        // TRANSFORM
        transform?.applyOn(config)

        // ADJUSTMENTS
        adjustment?.applyOn(config)

        // BRUSH
        brush?.applyOn(config)

        if (enableZoom == false) {
            try {
                // Clear bit 2 of the default canvas mode to disable zooming
                val canvasMode = EditorShowState.defaultCanvasMode
                // For example, a mode of 7 has that bit set and becomes 7 xor 2 = 5, while a mode
                // of 5 is left alone. This makes repeated calls harmless.
                if (canvasMode and 2 == 2) {
                    EditorShowState.defaultCanvasMode = canvasMode xor 2
                }
            } catch (ignore: NoClassDefFoundError) {
            }
        }

        if (singleToolUse == false) {
            try{
                // With a false flag the main menu stays open after a tool has been used.
                config.getSettingsModel(UiConfigMainMenu::class.java).isCloseMenu = false
            } catch (ignore: NoClassDefFoundError) {
            }
        }

        // EXPORT
        (export ?: Export()).applyOn(config)
        // FILTER
        filter?.applyOn(config)

        // FOCUS

        focus?.applyOn(config)

        // FRAME
        frame?.applyOn(config)

        // AUDIO
        audio?.applyOn(config)

        // COMPOSITION
        composition?.applyOn(config)

        // MainCanvasActions
        mainCanvasActions?.let { list ->
            config.runSafe {
                config.getSettingsModel(UiConfigMainMenu::class.java).apply {
                    // Each inner list is a group of panel items. Actions missing from
                    // mainCanvasActions appear as null entries through takeIf, so each group keeps
                    // its position even when it is empty.
                    SpaceItem.layoutGroups(
                        list = panelItem,
                        groups = listOf(
                            listOf(
                                SwitchItem(4, StringIds.pesdk_color_title_removeBackground, ImageSource.create(DrawableIds.imgly_icon_bgremoval))
                                    .takeIf { MainCanvasAction.REMOVE_BACKGROUND in list },
                                SwitchItem(3, StringIds.pesdk_videoRegionOfInterest_option_mute_title_name, ImageSource.create(DrawableIds.imgly_icon_mute_unmute))
                                    .takeIf { MainCanvasAction.SOUND_ON_OFF in list }
                            ),
                            listOf(SwitchItem(2, StringIds.pesdk_videoRegionOfInterest_option_mute_title_name, ImageSource.create(DrawableIds.imgly_icon_play_pause_option))
                                .takeIf { MainCanvasAction.PLAY_PAUSE in list }),
                            listOf(
                                OptionItem2(
                                    0, DrawableIds.imgly_icon_undo, false
                                ).takeIf { MainCanvasAction.UNDO in list },
                                OptionItem2(
                                    1, DrawableIds.imgly_icon_redo, false
                                ).takeIf { MainCanvasAction.REDO in list })
                        )
                    )
                }
            }
        }

        //OVERLAY
        overlay?.applyOn(config)

        // SNAPPING
        snapping?.let {
            // The rotation block runs when enabled is null or true and snapToAngles or threshold
            // is given. Only an explicit false switches rotation snapping off.
            it.rotation?.let { rot ->
                if (rot.enabled == false) {
                    // An empty array is passed to all three targets, so they share no rotation
                    // steps.
                    val rotationSteps = floatArrayOf()
                    config.runSafe { TextLayerRenderer.rotationAngleSteps = rotationSteps }
                    config.runSafe { SnapPoints.SORTED_ROTATION_SNAP_POINTS = rotationSteps }
                    config.runSafe { ObviLixLayerRenderer.setSnapAngles(rotationSteps) }
                } else {
                    val rotAngles = rot.snapToAngles
                    if (rotAngles != null) {
                        // The angles are copied in the given order. The snap points get a sorted
                        // copy, and the other two targets share the copied array.
                        val finalRotationSteps = FloatArray(rotAngles.size) { i -> rotAngles[i] }
                        config.runSafe {
                            TextLayerRenderer.rotationAngleSteps = finalRotationSteps
                        }
                        config.runSafe {
                            // For snapToAngles [90, 0, 45], the text renderer and setSnapAngles
                            // receive [90, 0, 45], while this field receives [0, 45, 90].
                            SnapPoints.SORTED_ROTATION_SNAP_POINTS = finalRotationSteps.sortedArray()
                        }
                        config.runSafe {
                            ObviLixLayerRenderer.setSnapAngles(
                                finalRotationSteps
                            )
                        }
                    }
                    // This writes the same three targets as the position threshold further down.
                    // The position block runs later, so its value wins when both thresholds are
                    // set.
                    rot.threshold?.let { threshold ->
                        val threshFloat = threshold.toFloat()
                        config.runSafe { TextLayerRenderer.defaultTextSize = threshFloat }
                        config.runSafe { SnapPoints.SNAP_RANGE_IN_DP = threshFloat }
                        config.runSafe { ObviLixLayerRenderer.touchPadding = threshFloat }
                    }
                }
            }

            // Each target below is written in its own runSafe call, so one missing class skips
            // only that write.
            it.position?.let { pos ->
                if (pos.enabled == false) {
                    // With enabled set to false, all four edges of every target get NaN, whatever
                    // the individual edge values are.
                    config.runSafe {
                        TextLayerRenderer.apply {
                            marginLeft = Float.NaN
                            marginTop = Float.NaN
                            marginRight = Float.NaN
                            marginBottom = Float.NaN
                        }
                    }
                    config.runSafe {
                        SnapPoints.Companion.apply {
                            setSnapToTop(Float.NaN)
                            setSnapToLeft(Float.NaN)
                            setSnapToRight(Float.NaN)
                            setSnapToBottom(Float.NaN)
                        }
                    }
                    config.runSafe {
                        ObviLixLayerRenderer.Companion.apply {
                            setPositionSnapDistance(Float.NaN)
                            setScaleSnapDistance(Float.NaN)
                            setRotationSnapDistance(Float.NaN)
                            setAlphaSnapDistance(Float.NaN)
                        }
                    }
                } else {
                    // A NaN value leaves the current snap setting unchanged
                    if (pos.snapToTop?.isNaN() != true) {
                        // snapToTop null means isNaN() yields null, which is not true, so NaN is
                        // written to all three targets. A value of 12f writes 12f, and an explicit
                        // NaN skips the block, so the current setting is kept.
                        val top = pos.snapToTop ?: Float.NaN
                        config.runSafe { TextLayerRenderer.marginLeft = top }
                        config.runSafe { SnapPoints.Companion.setSnapToTop(top) }
                        config.runSafe { ObviLixLayerRenderer.setPositionSnapDistance(top) }
                    }

                    if (pos.snapToLeft?.isNaN() != true) {
                        val left = pos.snapToLeft ?: Float.NaN
                        config.runSafe { TextLayerRenderer.marginTop = left }
                        config.runSafe { SnapPoints.Companion.setSnapToLeft(left) }
                        config.runSafe { ObviLixLayerRenderer.setScaleSnapDistance(left) }
                    }

                    if (pos.snapToRight?.isNaN() != true) {
                        val right = pos.snapToRight ?: Float.NaN
                        config.runSafe { TextLayerRenderer.marginRight = right }
                        config.runSafe { SnapPoints.Companion.setSnapToRight(right) }
                        config.runSafe { ObviLixLayerRenderer.setRotationSnapDistance(right) }
                    }

                    if (pos.snapToBottom?.isNaN() != true) {
                        val bottom = pos.snapToBottom ?: Float.NaN
                        config.runSafe { TextLayerRenderer.marginBottom = bottom }
                        config.runSafe { SnapPoints.Companion.setSnapToBottom(bottom) }
                        config.runSafe { ObviLixLayerRenderer.setAlphaSnapDistance(bottom) }
                    }

                    // When the value is present, it is forwarded unchanged to all three targets.
                    // When it is null, none of them is touched.
                    pos.snapToHorizontalCenter?.let { smoothEdges ->
                        config.runSafe {
                            TextLayerRenderer.smoothEdges = smoothEdges
                        }
                        config.runSafe {
                            SnapPoints.Companion.setSnapToHorizontalCenter(
                                smoothEdges
                            )
                        }
                        config.runSafe {
                            ObviLixLayerRenderer.Companion.setSnapToCenter(
                                smoothEdges
                            )
                        }
                    }

                    // As with the horizontal value, null leaves the three targets untouched.
                    pos.snapToVerticalCenter?.let { snapToGrid ->
                        config.runSafe { TextLayerRenderer.snapToGrid = snapToGrid }
                        config.runSafe { SnapPoints.Companion.setSnapToVerticalCenter(snapToGrid) }
                        config.runSafe {
                            ObviLixLayerRenderer.Companion.setSnapToEdges(
                                snapToGrid
                            )
                        }
                    }

                    // This threshold is applied after the rotation threshold and overrides the
                    // same three fields.
                    pos.threshold?.let { threshold ->
                        val threshFloat = threshold.toFloat()
                        config.runSafe { TextLayerRenderer.defaultTextSize = threshFloat }
                        config.runSafe { SnapPoints.SNAP_RANGE_IN_DP = threshFloat }
                        config.runSafe { ObviLixLayerRenderer.touchPadding = threshFloat }
                    }
                }
            }
        }

        // STICKER
        sticker?.applyOn(config)

        // TEXT
        text?.applyOn(config)

        //TRIM
        trim?.applyOn(config)

        // OBVILIX
        obvilix?.applyOn(config)

        // Unlike the tools and snapping blocks, the delegated applyOn calls are not wrapped here,
        // so any error they throw reaches the caller.
        watermark?.applyOn(config)

        // THEME
        theme?.let {
            // The message is logged once for any non-null theme, and the theme value itself is
            // never read.
            Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
        }
    }

    /**
     * Feature checks for the main menu go through here. Every feature except TRIM needs only
     * hasFeature. For TRIM, hasFeature true but editorMode other than VESDK yields false.
     */
    private fun SettingsList.isFeatureEnabled(feature: Feature): Boolean {
        return when (feature) {
            Feature.TRIM -> hasFeature(feature) && editorMode == EditorMode.VESDK
            else -> hasFeature(feature)
        }
    }
}
