package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.os.Looper
import android.widget.FrameLayout
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.PanelData
import state.events.StateHandlerProvider

@RunWith(RobolectricTestRunner::class)
class AdjustmentToolPanelTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val settings get() = handler.getStateModel(ColorAdjustmentSettings::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun attach(): Pair<AdjustmentToolPanel, android.view.View> {
        val panel = PanelData("imgly_tool_adjustment", AdjustmentToolPanel::class.java.name).createPanel(handler) as AdjustmentToolPanel
        val view = panel.attach(context, container)
        idle()
        return panel to view
    }

    private fun tool(id: Int): PanelItem =
        handler.getStateModel(UiConfigAdjustment::class.java).tools.first { it.id == id }

    private fun option(view: android.view.View, id: Int): PanelItem {
        val adapter = view.findViewById<HorizontalListView>(R.id.quickOptionList).adapter as ItemAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<PanelItem>().first { it.id == id }
    }

    @Test
    fun theBrightnessSliderWritesBrightnessOnlyAndResetRestoresEveryDefault() {
        val (panel, view) = attach()
        val slider = view.findViewById<AdjustSlider>(R.id.slider)

        panel.onItemClick(tool(7)) // brightness
        slider.setValue(50f)
        assertEquals(0.5f, settings.brightness, 1e-6f)
        assertEquals(0f, settings.contrast, 0f)
        assertEquals(1f, settings.gamma, 0f)

        panel.onItemClick(tool(3)) // gamma: default 1 sits in the slider's middle
        assertEquals(0f, slider.value, 1e-6f)
        slider.setValue(-50f)
        assertEquals(0.5f, settings.gamma, 1e-6f)
        assertEquals(0.5f, settings.brightness, 1e-6f)

        panel.onItemClick(tool(14)) // reset
        assertEquals(0f, settings.brightness, 0f)
        assertEquals(1f, settings.gamma, 0f)
        assertFalse(settings.hasNonDefaults())
    }

    @Test
    fun undoRestoresTheValueBeforeTheLastSliderStepAndTheSliderFollows() {
        val (panel, view) = attach()
        val slider = view.findViewById<AdjustSlider>(R.id.slider)
        val undo = option(view, AdjustmentToolPanel.OPTION_UNDO)

        panel.onItemClick(tool(5)) // contrast
        slider.setValue(20f)
        slider.setValue(80f)
        idle()
        assertTrue(handler.getStateModel(ly.img.android.pesdk.backend.model.state.HistoryState::class.java).canUndo(1))

        panel.onItemClick(undo)
        idle()
        assertEquals(0.2f, settings.contrast, 1e-6f)
        assertEquals(20f, slider.value, 1e-4f)
    }

    @Test
    fun cancelRevertsThePanelsChangesAndAcceptKeepsThem() {
        val (panel, view) = attach()
        panel.onItemClick(tool(6)) // saturation
        view.findViewById<AdjustSlider>(R.id.slider).setValue(40f)
        panel.detach(true)
        panel.revertChanges()
        panel.onDetach()
        assertEquals(0f, settings.saturation, 0f)

        val (panel2, view2) = attach()
        panel2.onItemClick(tool(6))
        view2.findViewById<AdjustSlider>(R.id.slider).setValue(40f)
        panel2.detach(false)
        panel2.onDetach()
        assertEquals(0.4f, settings.saturation, 1e-6f)
    }
}
