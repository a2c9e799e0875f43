package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.PanelItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The main menu's background removal switch: shown only for a source the remover takes. */
@RunWith(RobolectricTestRunner::class)
class MenuBackgroundRemovalTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun editor(source: Uri?): StateHandler {
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(LoadSettings::class.java).source = source
        return StateHandler(app, list).also { it.getStateModel(LoadState::class.java).loadSource() }
    }

    private fun png(): Uri {
        val file = File.createTempFile("image", ".png", app.cacheDir)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun attachMenu(handler: StateHandler): Pair<MenuToolPanel, View> {
        val context = object : ContextWrapper(app), state.events.StateHandlerProvider {
            override val stateHandler = handler
        }
        val panel = MenuToolPanel(handler)
        val view = panel.attach(context, FrameLayout(context))
        handler.getStateModel(BackgroundRemovalState::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        return panel to view
    }

    private fun shownItems(view: View): List<PanelItem> {
        val adapter = view.findViewById<RecyclerView>(uiresources.ViewIds.recyclerView).adapter as ItemAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) as PanelItem }
    }

    @Test
    fun anUnsupportedSourceHidesTheSwitchAndAnImageShowsIt() {
        val (_, unsupported) = attachMenu(editor(null))
        assertFalse(shownItems(unsupported).any { it.id == UiConfigMainMenu.ITEM_REMOVE_BACKGROUND })

        val (_, supported) = attachMenu(editor(png()))
        assertTrue(shownItems(supported).any { it.id == UiConfigMainMenu.ITEM_REMOVE_BACKGROUND })
    }

    @Test
    fun theSwitchTogglesTheSettingAsAnUndoableStep() {
        val handler = editor(png())
        val (panel, view) = attachMenu(handler)
        val item = shownItems(view).first { it.id == UiConfigMainMenu.ITEM_REMOVE_BACKGROUND }
        val settings = handler.getStateModel(BackgroundRemovalSettings::class.java)

        panel.ToolItemClickListener().onItemClick(item)
        assertTrue(settings.removeBackground)
        panel.undoLocalChanges()
        assertEquals(false, settings.removeBackground)
    }
}
