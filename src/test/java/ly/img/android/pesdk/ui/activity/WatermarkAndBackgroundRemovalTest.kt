/*
 * Runs the editor under Robolectric with native graphics and checks two start-up features through
 * the EditorTesting helpers. The watermark test writes a 20x10 PNG and configures it through a
 * Configuration applied to the editor's settings. It then clears the recorded GPU draws, saves,
 * and reduces each recorded quad to its bounding box in clip space to find the watermark's. The
 * background test finds the removal entry among the main menu's quick items and taps it, then
 * undo, then redo, reading the removal flag and the save state's edited check after each tap.
 */
package ly.img.android.pesdk.ui.activity

import android.graphics.Bitmap
import android.net.Uri
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.ui.activity.EditorTesting.context
import ly.img.android.pesdk.ui.activity.EditorTesting.listShowing
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.save
import ly.img.android.pesdk.ui.activity.EditorTesting.tap
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.sdk.config.Configuration
import ly.img.android.sdk.config.Export
import ly.img.android.sdk.config.URI
import ly.img.android.sdk.config.WatermarkClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Watermark and background removal from the editor's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkAndBackgroundRemovalTest {

    @Test
    fun aConfiguredWatermarkIsDrawnAtItsCornerWithItsInsetAndSize() {
        // The PNG goes into the app's cache dir so the watermark can be given by file URI; its
        // 20x10 size sets the 2:1 aspect that the expected quad keeps.
        val image = File.createTempFile("watermark", ".png", context.cacheDir).also { file ->
            file.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val editor = openEditor { settings ->
            Configuration().apply {
                // a watermark alone is no edit (EditorSaveState.hasEditedSettings): the export is forced
                export = Export().apply { force = true }
                watermark = WatermarkClass().apply {
                    watermarkURI = URI().apply { uri = Uri.fromFile(image) }
                    alignment = WatermarkSettings.Position.BOTTOM_RIGHT
                    inset = 0.1
                    size = 0.5
                }
            }.applyOn(settings)
        }
        // Clearing here means draws recorded while the editor opened do not count, so only the
        // save's draws are searched.
        ShadowGpu.clearRecords()
        editor.save()
        // 20x10 fitted into 0.5 x 480 (the shorter side of 640x480): 240x120, 0.1 x 480 = 48 in from
        // the bottom right: pixels 352..592 x 312..432, in clip space:
        val expected = listOf(0.1f, 0.3f, 0.85f, 0.8f)
        val quads = ShadowGpu.draws().mapNotNull { it.positions }.map { quad ->
            val xs = quad.filterIndexed { i, _ -> i % 2 == 0 }
            val ys = quad.filterIndexed { i, _ -> i % 2 == 1 }
            // Each quad becomes [minX, minY, maxX, maxY], the order of expected; e.g. pixel x 352
            // maps to 352/640*2-1 = 0.1 and pixel y 312 to 312/480*2-1 = 0.3.
            listOf(xs.minOrNull()!!, ys.minOrNull()!!, xs.maxOrNull()!!, ys.maxOrNull()!!)
        }
        // The save can record other quads besides the watermark, so one match within 1e-4 on all
        // four bounds is enough.
        assertTrue("a quad at $expected among $quads", quads.any { q -> q.zip(expected).all { (a, b) -> Math.abs(a - b) < 1e-4f } })
    }

    @Test
    fun theMainMenuSwitchRemovesTheBackgroundAsAnUndoableEdit() {
        val editor = openEditor()
        // panelItem is the main menu's quick bar list; undo and redo are looked up in the same
        // list below.
        val items = editor.stateHandler.getStateModel(UiConfigMainMenu::class.java).panelItem
        val switch = items.first { it.id == UiConfigMainMenu.ITEM_REMOVE_BACKGROUND }
        // shown once the remover is known to take the image
        editor.listShowing(switch)
        val settings = editor.stateHandler.getStateModel(BackgroundRemovalSettings::class.java)
        val save = editor.stateHandler.getStateModel(EditorSaveState::class.java)
        // A freshly opened editor reports no edits, so a later true can only come from the switch.
        assertFalse(save.hasEditedSettings(false))

        editor.tap(switch)
        assertTrue(settings.removeBackground)
        assertTrue(save.hasEditedSettings(false))
        editor.tap(items.first { it.id == UiConfigMainMenu.ITEM_UNDO })
        // Undo clears both the flag and the edited state, so the switch counts as one history
        // step.
        assertFalse(settings.removeBackground)
        assertFalse(save.hasEditedSettings(false))
        editor.tap(items.first { it.id == UiConfigMainMenu.ITEM_REDO })
        assertTrue(settings.removeBackground)
    }
}
