/*
 * Drives the overlay tool through its panel in two fresh editors and checks both the
 * OverlaySettings state and the uniforms that ShadowGpu records during export. The first editor
 * picks one overlay twice, moves the intensity slider, accepts and saves. The second picks an
 * overlay and then the none entry. Records are cleared right before each save, so the uniform
 * lookups see only that export's draws and not earlier preview frames.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.save
import ly.img.android.pesdk.ui.activity.EditorTesting.tap
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import overlayres.OverlayViewIds
import playback.PlaybackMode

/** The overlay tool from the editor's start: the picked overlay, blend mode and intensity reach the export. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayToolTest {

    /**
     * Finds a UiConfigOverlay item by its id; first throws NoSuchElementException if no overlay
     * has that id, so a renamed asset fails here.
     */
    private fun PhotoEditorActivity.overlay(id: String) =
        stateHandler.getStateModel(UiConfigOverlay::class.java).overlays.first { it.id == id }

    @Test
    fun aPickedOverlayIsDrawnWithItsBlendModeAndTheSliderIntensityAndNoneLeavesItOut() {
        val editor = openEditor()
        editor.openTool<OverlayToolPanel>("imgly_tool_overlay")
        val settings = editor.stateHandler.getStateModel(OverlaySettings::class.java)
        editor.tap(editor.overlay("imgly_overlay_golden"))
        assertEquals("imgly_overlay_golden", settings.overlayAsset.id)
        assertEquals(PlaybackMode.LIGHTEN, settings.blendMode)
        assertEquals(0.8f, settings.intensity, 1e-6f)
        // the same overlay again: the blend mode after lighten in UiConfigOverlay's list
        editor.tap(editor.overlay("imgly_overlay_golden"))
        assertEquals(PlaybackMode.SOFT_LIGHT, settings.blendMode)
        // Setting the slider's value writes through to OverlaySettings.intensity, as the next
        // assert checks.
        editor.findViewById<SeekSlider>(OverlayViewIds.seekSlider)!!.value = 0.25f
        assertEquals(0.25f, settings.intensity, 1e-6f)
        editor.accept()
        // Cleared after accept, so the records hold only what the save draws.
        ShadowGpu.clearRecords()
        editor.save()
        // GlProgramLayerDraw's blend modes: soft light is the ninth
        assertEquals(8f, ShadowGpu.uniform("u_blendMode")!![0])
        // The slider's 0.25 reaches the shader unchanged.
        assertEquals(0.25f, ShadowGpu.uniform("u_intensity")!![0])

        val none = openEditor()
        none.openTool<OverlayToolPanel>("imgly_tool_overlay")
        none.tap(none.overlay("imgly_overlay_mosaic"))
        // Picking none after a real overlay checks that none clears an earlier choice, not just
        // the default.
        none.tap(none.overlay("imgly_overlay_none"))
        none.accept()
        ShadowGpu.clearRecords()
        none.save()
        // With none picked, nothing sets u_blendMode during the export, so the lookup returns
        // null.
        assertNull(ShadowGpu.uniform("u_blendMode"))
    }
}
