/*
 * Opens the photo editor and the adjustment tool and drives them like a user would. Items are
 * picked through the panel's onItemClick, using the entry found in a list's adapter, and values
 * are set on the AdjustSlider. The first test checks that one slider moves only its own setting,
 * that each slider value is an undo step, and that reset restores all defaults. The second checks
 * cancel and accept, then reads the gamma and colour offset uniforms recorded while saving.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.activity.EditorTesting
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.cancel
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.saveRecorded
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel.Adjustment
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The adjustment tool from the editor's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdjustmentToolPanelTest {

    /**
     * Read anew on each access from the activity's state handler.
     */
    private val PhotoEditorActivity.settings get() = stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    /**
     * The slider of the adjustment chosen last; !! fails the test if it is missing.
     */
    private val PhotoEditorActivity.slider get() = findViewById<AdjustSlider>(R.id.slider)!!

    /** Clicks the entry [id] of the adjustment list (or, for undo/redo, of the quick options) as a user taps it. */
    private fun PhotoEditorActivity.choose(panel: AdjustmentToolPanel, id: Int, list: Int = R.id.optionList) {
        val adapter = findViewById<HorizontalListView>(list)!!.adapter as ItemAdapter
        // Entries that are not PanelItems are skipped; first throws if no entry has the id, which
        // fails the test.
        panel.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<PanelItem>().first { it.id == id })
        // Idling lets the click's effects settle before the next step reads them.
        EditorTesting.idle()
    }

    private fun PhotoEditorActivity.adjust(panel: AdjustmentToolPanel, adjustment: Adjustment, slider: Float) {
        choose(panel, adjustment.itemId)
        // The slider runs in percent of the setting: 50 gives 0.5 brightness.
        this.slider.value = slider
    }

    @Test
    fun theBrightnessSliderChangesOnlyBrightnessUndoAndRedoStepAndResetRestoresEveryDefault() {
        val editor = openEditor()
        val panel = editor.openTool<AdjustmentToolPanel>(AdjustmentToolPanel.TOOL_ID)
        editor.adjust(panel, Adjustment.BRIGHTNESS, 50f)
        assertEquals(0.5f, editor.settings.brightness, 1e-6f)
        // Each other adjustment must stay exactly at its default (delta 0).
        for (other in Adjustment.values().filter { it != Adjustment.BRIGHTNESS }) {
            assertEquals(other.name, other.defaultValue, other.get(editor.settings), 0f)
        }

        editor.adjust(panel, Adjustment.CONTRAST, 20f)
        // 20 and then 80 on the slider: undo returns to 0.2 and moves the slider back to 20, and
        // redo gives 0.8 again.
        editor.slider.value = 80f
        editor.choose(panel, AdjustmentToolPanel.OPTION_UNDO, R.id.quickOptionList)
        assertEquals(0.2f, editor.settings.contrast, 1e-6f)
        assertEquals(20f, editor.slider.value, 1e-4f)
        editor.choose(panel, AdjustmentToolPanel.OPTION_REDO, R.id.quickOptionList)
        assertEquals(0.8f, editor.settings.contrast, 1e-6f)

        // Reset is an entry of the adjustment list itself, not of the quick options.
        editor.choose(panel, AdjustmentToolPanel.TOOL_RESET)
        assertEquals(0f, editor.settings.brightness, 0f)
        assertEquals(0f, editor.settings.contrast, 0f)
        assertFalse(editor.settings.hasNonDefaults())
    }

    @Test
    fun cancelRevertsAcceptKeepsAndTheExportAdjustsWithTheKeptValues() {
        val editor = openEditor()
        editor.adjust(editor.openTool(AdjustmentToolPanel.TOOL_ID), Adjustment.SATURATION, 40f)
        assertEquals(0.4f, editor.settings.saturation, 1e-6f)
        // Cancel drops the 0.4 saturation, back to 0.
        editor.cancel()
        assertEquals(0f, editor.settings.saturation, 0f)

        val panel = editor.openTool<AdjustmentToolPanel>(AdjustmentToolPanel.TOOL_ID)
        editor.adjust(panel, Adjustment.BRIGHTNESS, 50f)
        // Brightness 50 gives 0.5, and so does gamma -50, so the gamma slider is not on
        // brightness's scale.
        editor.adjust(panel, Adjustment.GAMMA, -50f)
        editor.accept()
        assertEquals(0.5f, editor.settings.brightness, 1e-6f)
        assertEquals(0.5f, editor.settings.gamma, 1e-6f)

        // The save's draws are recorded, so the uniforms below are those of the export.
        editor.saveRecorded()
        // The kept gamma of 0.5 reaches the shader unchanged.
        assertEquals(0.5f, ShadowGpu.uniform("u_gamma")!![0])
        // Brightness is the colour offset; saturation stays neutral, so nothing else moves it.
        assertEquals(listOf(0.5f, 0.5f, 0.5f, 0f), ShadowGpu.uniform("u_colorOffset")!!.toList())
    }
}
