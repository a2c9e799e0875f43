/*
 * Checks that UiState.findPanel finds a panel with the same id for every tool in the default
 * video-mode main menu and for ToolPanels.MAIN_MENU, and returns null for an id no panel has.
 */
package panel

import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolPanelsTest {

    @Test
    fun everyToolTheMenuOffersHasItsPanelRegistered() {
        val menu = SettingsList(EditorMode.VESDK).getSettingsModel(UiConfigMainMenu::class.java)
        val ids = menu.toolList.map { it.id } + ToolPanels.MAIN_MENU
        for (id in ids) {
            // The message names the id whose panel is missing or differs.
            assertEquals("panel of $id", id, UiState.findPanel(id)?.id)
        }
        assertNull(UiState.findPanel("imgly_tool_unknown"))
    }
}
