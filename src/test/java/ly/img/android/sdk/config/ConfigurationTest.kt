/*
 * Tests how a Configuration reaches the editor's settings. Configurations are built either by
 * setting properties directly or by ConfigLoader.readConfiguration from maps of plain values.
 * applyOn then writes them into a fresh SettingsList in photo (PESDK) or video (VESDK) mode.
 * Assertions read the resulting main-menu, UiConfig and save-settings models. One test opens the
 * editor to check what the sticker tool actually shows, because only the opened tool shows the
 * final category list.
 */
package ly.img.android.sdk.config

import android.net.Uri
import constant.ExportFormat
import constant.OutputMode
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import giphy.sticker.StickerSearchFragment
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.item.FragmentItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.ItemGroup
import ly.img.android.pesdk.ui.panels.item.VideoGroupItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uiresources.ViewIds

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    /**
     * Ids of the main menu's tools in menu order.
     */
    private fun menuIds(list: SettingsList) =
        list.getSettingsModel(UiConfigMainMenu::class.java).toolList.map { it.id }

    @Test
    fun threeToolsGiveAMainMenuOfExactlyThoseToolsInTheirOrder() {
        val list = SettingsList(EditorMode.PESDK)
        // The array order becomes the menu order, each tool as "imgly_tool_" plus its name.
        Configuration().apply { tools = arrayOf(Tool.TEXT, Tool.TRANSFORM, Tool.FILTER) }.applyOn(list)
        assertEquals(listOf("imgly_tool_text", "imgly_tool_transform", "imgly_tool_filter"), menuIds(list))
    }

    @Test
    fun aToolTheEditorDoesNotOfferIsDroppedFromTheMenu() {
        // Trim needs the video editor.
        val photo = SettingsList(EditorMode.PESDK)
        Configuration().apply { tools = arrayOf(Tool.TRIM, Tool.BRUSH) }.applyOn(photo)
        // In photo mode TRIM is dropped and BRUSH stays.
        assertEquals(listOf("imgly_tool_brush"), menuIds(photo))

        val video = SettingsList(EditorMode.VESDK)
        Configuration().apply { tools = arrayOf(Tool.TRIM, Tool.BRUSH) }.applyOn(video)
        // In video mode both stay, in the given order.
        assertEquals(listOf("imgly_tool_trim", "imgly_tool_brush"), menuIds(video))
    }

    @Test
    fun aToolIdThatIsNotKnownIsLeftOut() {
        // Maps stand in for parsed JSON. The unknown "sparkles" is dropped without an error, and
        // the known names keep their order.
        val configuration = ConfigLoader.readConfiguration(
            mapOf("tools" to listOf("filter", "sparkles", "text_design", "brush"))
        )
        val list = SettingsList(EditorMode.PESDK)
        configuration.applyOn(list)
        assertEquals(listOf("imgly_tool_filter", "imgly_tool_text_design", "imgly_tool_brush"), menuIds(list))
    }

    @Test
    fun theExportSectionSetsFormatQualityOutputAndMode() {
        // filename becomes the output Uri, and "force" true gives EXPORT_ALWAYS.
        val configuration = ConfigLoader.readConfiguration(
            mapOf(
                "export" to mapOf(
                    "filename" to "file:///sdcard/out/picture.png",
                    "force" to true,
                    "image" to mapOf("format" to "image/png", "quality" to 0.855)
                )
            )
        )
        val list = SettingsList(EditorMode.PESDK)
        configuration.applyOn(list)
        val save = list.getSettingsModel(PhotoEditorSaveSettings::class.java)
        assertEquals(ExportFormat.IMAGE_PNG, save.exportFormat)
        // A quality of 0.855 on a 0 to 1 scale is expected as 86, so the value is scaled by 100
        // and not truncated to 85.
        assertEquals(86, save.jpegQuality)
        assertEquals(Uri.parse("file:///sdcard/out/picture.png"), save.outputUri)
        assertEquals(OutputMode.EXPORT_ALWAYS, save.outputMode)

        // Without an export section the export is written only when there are changes.
        val plain = SettingsList(EditorMode.PESDK).also { Configuration().applyOn(it) }
        assertEquals(OutputMode.EXPORT_IF_NECESSARY, plain.getSettingsModel(PhotoEditorSaveSettings::class.java).outputMode)
    }

    @Test
    fun forceCropShowsTheAspectToolAndDropsTheFreeRatioUnlessTransformAllowsIt() {
        val forced = SettingsList(EditorMode.PESDK)
        // forceCrop with a default Transform always shows the aspect tool and removes the
        // free-crop ratio from the aspects.
        Configuration().apply { forceCrop = true; transform = Transform() }.applyOn(forced)
        val aspect = forced.getSettingsModel(UiConfigAspect::class.java)
        assertEquals(UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS, aspect.toolVisibility)
        assertFalse(aspect.aspects.any { it.id == Transform.FREE_CROP_ID })

        val allowed = SettingsList(EditorMode.PESDK)
        // allowFreeCrop = true keeps the free ratio even when crop is forced.
        Configuration().apply { forceCrop = true; transform = Transform().apply { allowFreeCrop = true } }.applyOn(allowed)
        assertTrue(allowed.getSettingsModel(UiConfigAspect::class.java).aspects.any { it.id == Transform.FREE_CROP_ID })
    }

    @Test
    fun theLoaderReadsNestedSectionsColorsAndSkipsWhatItCannotRead() {
        val configuration = ConfigLoader.readConfiguration(
            mapOf(
                "enableZoom" to "no",             // not a boolean: left out
                "unknownSection" to 1,            // no such key: left out
                "mainCanvasActions" to listOf("undo", "play_pause"),
                "brush" to mapOf("defaultColor" to listOf(1.0, 0.0, 0.0), "maximumSize" to 0.2)
            )
        )
        // Loading did not throw on the unreadable or unknown entries; enableZoom simply stays
        // unset.
        assertEquals(null, configuration.enableZoom)
        assertEquals(listOf(MainCanvasAction.UNDO, MainCanvasAction.PLAY_PAUSE), configuration.mainCanvasActions!!.toList())
        // A colour given as red, green and blue fractions 1, 0, 0 becomes Color.RED.
        assertEquals(android.graphics.Color.RED, configuration.brush!!.defaultColor!!.value)
        assertEquals(0.2f, configuration.brush!!.maximumSize)
    }

    @Test
    fun overlayBlendModesReplaceTheListInOrderEachWithItsOwnLabel() {
        val list = SettingsList(EditorMode.PESDK)
        // The given blend modes replace the whole list, keeping their order.
        Configuration().apply { overlay = OverlayClass().apply { blendModes = arrayOf(BlendMode.COLORBURN, BlendMode.DARKEN) } }
            .applyOn(list)
        val context = RuntimeEnvironment.getApplication()
        // Each blend mode's name is the localised string from the application's resources.
        val names = list.getSettingsModel(UiConfigOverlay::class.java).blendModes.map { it.name }
        assertEquals(
            listOf(context.getString(resources.R.string.pesdk_overlay_blendMode_colorBurn), context.getString(resources.R.string.pesdk_overlay_blendMode_darken)),
            names
        )
    }

    /**
     * Wraps each id as {"identifier": id}, the shape the loader reads for items and categories.
     */
    private fun ids(vararg id: String) = id.map { mapOf("identifier" to it) }

    @Test
    fun theHostsConfiguredListsAndItsSearchCategoryAreTheOnesTheEditorShows() {
        val configuration = ConfigLoader.readConfiguration(
            mapOf(
                "sticker" to mapOf("personalStickers" to true, "categories" to listOf(mapOf("identifier" to "imgly_sticker_category_shapes", "name" to "My Shapes"))),
                "text" to mapOf("fonts" to ids("imgly_font_serif", "imgly_font_casual")),
                "filter" to mapOf("categories" to ids("imgly_filter_category_duotone")),
                "frame" to mapOf("items" to ids("imgly_frame_none", "imgly_frame_wide")),
                "overlay" to mapOf("items" to ids("imgly_overlay_mosaic"))
            )
        )
        // The lambda edits the SettingsList before the editor starts. After the configuration, it
        // adds a FragmentItem with the id "search".
        val editor = openEditor { list ->
            configuration.applyOn(list)
            list.getSettingsModel(UiConfigSticker::class.java).V0().add(FragmentItem("search", StickerSearchFragment::class.java, "Search", null))
        }
        val handler = editor.stateHandler
        assertEquals(listOf("imgly_font_serif", "imgly_font_casual"), handler[UiConfigText::class].fontList.map { it.id })
        // imgly_filter_none comes first even though the configuration names only the duotone
        // category.
        assertEquals(listOf("imgly_filter_none", "imgly_filter_category_duotone"), handler[UiConfigFilter::class].filters.map { it.id })
        assertEquals(listOf("imgly_frame_none", "imgly_frame_wide"), handler[UiConfigFrame::class].frameList.map { it.id })
        assertEquals(listOf("imgly_overlay_mosaic"), handler[UiConfigOverlay::class].overlays.map { it.id })

        // Opens the sticker tool and reads the adapter of its horizontal category list.
        val categories = editor.openTool<StickerToolPanel>("imgly_tool_sticker_selection").toolView!!
            .findViewById<HorizontalListView>(ViewIds.horizontalList)!!.adapter as ItemAdapter
        val shown = categories.data.map { it as IdItem }
        // personalStickers puts imgly_add_personal_sticker first. The configured category follows,
        // then "search", which was added after applyOn.
        assertEquals(listOf("imgly_add_personal_sticker", "imgly_sticker_category_shapes", "search"), shown.map { it.id })
        // The category takes its name from the configuration.
        assertEquals("My Shapes", shown[1].name)
    }

    @Test
    fun categoriesNamedOnlyByIdKeepTheAudioAndVideoClipCategoriesTheHostAdded() {
        val list = SettingsList(EditorMode.VESDK)
        val music = ItemGroup("music", "Music", emptyList())
        val nature = VideoGroupItem("nature", "Nature", emptyList())
        // The host registers these groups before the configuration is applied.
        list.getSettingsModel(UiConfigAudio::class.java).getAudioTrackLists().add(music)
        list.getSettingsModel(UiConfigVideoLibrary::class.java).getVideoClipLists().add(nature)
        ConfigLoader.readConfiguration(mapOf("audio" to mapOf("categories" to ids("music")), "composition" to mapOf("categories" to ids("nature"))))
            .applyOn(list)
        // the audio and video libraries still offer the host's categories
        assertEquals(listOf(music), list.getSettingsModel(UiConfigAudio::class.java).getAudioTrackLists().toList())
        assertEquals(listOf(nature), list.getSettingsModel(UiConfigVideoLibrary::class.java).getVideoClipLists().toList())
    }
}
