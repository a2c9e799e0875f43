package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.layer.FocusLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.FocusMode
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.utils.TouchEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import panel.PanelData
import state.events.StateHandlerProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusToolPanelTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val focus get() = handler.getStateModel(FocusSettings::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun attach(): Pair<FocusToolPanel, android.view.View> {
        val panel = PanelData("imgly_tool_focus", FocusToolPanel::class.java.name).createPanel(handler) as FocusToolPanel
        val view = panel.attach(context, container)
        idle()
        return panel to view
    }

    private fun item(mode: FocusMode) =
        handler.getStateModel(UiConfigFocus::class.java).optionList.first { it.focusMode == mode.ordinal }

    @Test
    fun choosingAModeAndMovingTheSliderSetFocusSettingsAndNoFocusHidesTheSlider() {
        val (panel, view) = attach()
        val slider = view.findViewById<AdjustSlider>(R.id.slider)

        panel.onItemClick(item(FocusMode.MIRRORED))
        assertEquals(FocusMode.MIRRORED, focus.focusMode)
        assertEquals(android.view.View.VISIBLE, slider.visibility)
        slider.setValue(30f)
        assertEquals(0.3f, focus.intensity, 1e-6f)

        panel.onItemClick(item(FocusMode.NO_FOCUS))
        assertEquals(FocusMode.NO_FOCUS, focus.focusMode)
        assertEquals(android.view.View.INVISIBLE, slider.visibility)
    }

    /** A 400x300 image shown at twice its size in an 800x600 viewport. */
    private fun loadImage() {
        val file = File.createTempFile("focus", ".png", context.cacheDir)
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val load = handler.getStateModel(LoadState::class.java)
        load.loadSource()
        handler.getStateModel(EditorShowState::class.java).setViewport(0, 0, 800, 600).applyLoadState(load)
        idle()
    }

    private fun touch(layer: FocusLayer, down: Long, action: Int, x: Float, y: Float) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        layer.onMotionEvent(TouchEvent.wrap(event))
        event.recycle()
    }

    @Test
    fun draggingTheRadialFocusAreaMovesTheFocusPoint() {
        loadImage()
        val (panel, _) = attach()
        panel.onItemClick(item(FocusMode.RADIAL))
        // the focus settings are the active layer of the list while the tool is open
        assertSame(focus, handler.getStateModel(LayerListSettings::class.java).activeLayer)
        val layer = focus.layer as FocusLayer
        idle()

        // the centre (0.5, 0.5 of the image) is at (400, 300) on screen; drag it by (40, 30)
        val down = SystemClock.uptimeMillis()
        touch(layer, down, MotionEvent.ACTION_DOWN, 400f, 300f)
        touch(layer, down, MotionEvent.ACTION_MOVE, 420f, 315f)
        touch(layer, down, MotionEvent.ACTION_MOVE, 440f, 330f)
        touch(layer, down, MotionEvent.ACTION_UP, 440f, 330f)

        assertEquals(0.5 + 20.0 / 400, focus.focusX, 1e-3)
        assertEquals(0.5 + 15.0 / 300, focus.focusY, 1e-3)
        assertEquals(0.25, focus.getClampedFocusInnerRadius(), 1e-3)

        // after the tool closes the layer no longer takes touches
        panel.detach(false)
        panel.onDetach()
        val down2 = SystemClock.uptimeMillis() + 1000
        touch(layer, down2, MotionEvent.ACTION_DOWN, 440f, 330f)
        touch(layer, down2, MotionEvent.ACTION_MOVE, 500f, 330f)
        assertTrue(focus.focusX < 0.6)
    }
}
