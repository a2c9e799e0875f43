/*
 * Builds the main menu config from a SettingsList for the photo editor and for the video editor,
 * and checks that the tool lists and quick bars differ by mode. It then checks that edits to a
 * SettingsList's menu reach the StateHandler built from that list. Quick bar entries are compared
 * by id after the SpaceItem fillers are dropped.
 */
package ly.img.android.pesdk.ui.model.state

import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiConfigMainMenuTest {

    /**
     * Tool ids that only the video editor's main menu lists.
     */
    private val videoTools = setOf("imgly_tool_composition", "imgly_tool_trim", "imgly_tool_audio_overlay_options")

    @Test
    fun mainMenuListsTheToolsOfItsEditorOnly() {
        val photo = SettingsList(EditorMode.PESDK).getSettingsModel(UiConfigMainMenu::class.java)
        val photoIds = photo.toolList.map { it.id }
        assertTrue(photoIds.none { it in videoTools })
        // Nine photo tools, against twelve for video below.
        assertEquals(9, photoIds.size)
        // The video controls of the quick bar give way to spaces; undo, redo and removal stay.
        val photoBar = photo.panelItem.filter { it !is SpaceItem }.map { it.id }
        // Ids are compared in bar order, so a reordering fails as well as a missing entry.
        assertEquals(listOf(4, 0, 1), photoBar)

        val video = SettingsList(EditorMode.VESDK).getSettingsModel(UiConfigMainMenu::class.java)
        assertTrue(video.toolList.map { it.id }.containsAll(videoTools))
        assertEquals(12, video.toolList.size)
        assertEquals(listOf(4, 3, 2, 0, 1), video.panelItem.filter { it !is SpaceItem }.map { it.id })
    }

    @Test
    fun configuredMenuReachesTheEditor() {
        val list = SettingsList(EditorMode.VESDK)
        val menu = list.getSettingsModel(UiConfigMainMenu::class.java)
        // retainAll keeps the list's own order, so trim stays ahead of filter as asserted below.
        menu.toolList.retainAll { it.id == "imgly_tool_trim" || it.id == "imgly_tool_filter" }
        menu.isCloseMenu = false
        // A handler built on this list reads its menu model, so both changes must show up there.
        val editorMenu = StateHandler(RuntimeEnvironment.getApplication(), list)[UiConfigMainMenu::class]
        assertEquals(listOf("imgly_tool_trim", "imgly_tool_filter"), editorMenu.toolList.map { it.id })
        assertEquals(false, editorMenu.isCloseMenu)
    }
}
