package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.os.Looper
import android.widget.FrameLayout
import app.audio.OverlayAsset
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import overlays.OverlayPack
import overlayres.OverlayViewIds
import playback.PlaybackMode

@RunWith(RobolectricTestRunner::class)
class OverlayToolPanelTest {
    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), state.events.StateHandlerProvider {
        override val stateHandler = handler
    }
    private val settings get() = handler.getStateModel(OverlaySettings::class.java)

    private fun attach(): Pair<OverlayToolPanel, android.view.View> {
        // the editor registers its root tool at start (ConfigRegistry); UiStateMenu needs it
        ly.img.android.pesdk.ui.model.state.UiState.registerPanel(panel.PanelData("imgly_tool_mainmenu", "ly.img.android.pesdk.ui.panels.MenuToolPanel"))
        handler.getStateModel(UiConfigOverlay::class.java).setOverlays(OverlayPack.getOverlayPack())
        val panel = OverlayToolPanel(handler)
        val view = panel.attach(context, FrameLayout(context))
        shadowOf(Looper.getMainLooper()).idle()
        return panel to view
    }

    private fun item(id: String) = OverlayPack.getOverlayPack().first { it.id == id }

    @Test
    fun pickingAnOverlaySetsItsBlendModeAndOpacityAndPickingItAgainMovesToTheNextBlendMode() {
        val (panel, _) = attach()
        panel.applyOverlay(item("imgly_overlay_golden"))
        assertEquals("imgly_overlay_golden", settings.overlayAsset.id)
        assertEquals(PlaybackMode.LIGHTEN, settings.blendMode)
        assertEquals(0.8f, settings.intensity, 1e-6f)
        // the overlay joins the layers that the preview and export draw
        assertTrue(handler.getStateModel(LayerListSettings::class.java).layerSettingsList.any { it === settings })

        panel.applyOverlay(item("imgly_overlay_golden"))
        // UiConfigOverlay lists soft light after lighten
        assertEquals(PlaybackMode.SOFT_LIGHT, settings.blendMode)
    }

    @Test
    fun theSliderSetsTheIntensityAndNoneRemovesTheOverlay() {
        val (panel, view) = attach()
        panel.applyOverlay(item("imgly_overlay_mosaic"))
        view.findViewById<SeekSlider>(OverlayViewIds.seekSlider).value = 0.25f
        assertEquals(0.25f, settings.intensity, 1e-6f)

        panel.applyOverlay(item("imgly_overlay_none"))
        assertSame(OverlayAsset.NONE, settings.overlayAsset)
        // nothing for the layer to draw any more
        assertTrue(!ly.img.android.pesdk.backend.layer.OverlayLayer(handler, settings).isReadyToDraw())
    }
}
