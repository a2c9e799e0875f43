package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.FrameLayout
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.utils.TouchEvent
import org.junit.Assert.assertEquals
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
class BrushToolPanelTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val brush get() = handler.getStateModel(BrushSettings::class.java)
    private val config get() = handler.getStateModel(UiConfigBrush::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A 400x300 image shown at twice its size in an 800x600 viewport, and the brush panel open. */
    private fun open(): Pair<BrushToolPanel, android.view.View> {
        val file = File.createTempFile("brush", ".png", context.cacheDir)
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).let { bitmap ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        handler.getStateModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val load = handler.getStateModel(LoadState::class.java)
        load.loadSource()
        handler.getStateModel(EditorShowState::class.java).setViewport(0, 0, 800, 600).applyLoadState(load)
        idle()
        val panel = PanelData("imgly_tool_brush", BrushToolPanel::class.java.name).createPanel(handler) as BrushToolPanel
        val view = panel.attach(context, container)
        idle()
        return panel to view
    }

    private fun option(id: Int): PanelItem =
        (config.optionList + config.quickOptionList).first { it.id == id }

    private fun drag(vararg points: Float) {
        val layer = brush.layer as BrushLayer
        val down = SystemClock.uptimeMillis()
        val last = points.size / 2 - 1
        for (i in 0..last) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; last -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(down, down + i, action, points[i * 2], points[i * 2 + 1], 0)
            layer.onMotionEvent(TouchEvent.wrap(event))
            event.recycle()
        }
        idle()
    }

    @Test
    fun aDragDrawsOneStrokeWithTheChosenBrushATapNoneAndDeleteRemovesIt() {
        val (panel, view) = open()
        assertTrue(brush in handler.getStateModel(LayerListSettings::class.java).layerSettingsList)
        val red = config.colors.filterIsInstance<ColorItem2>().first { it.color.value == -1617840 }
        panel.onItemClick(red)
        panel.onItemClick(option(BrushToolPanel.OPTION_SIZE))
        view.findViewById<AdjustSlider>(R.id.slider).setValue(10f)
        panel.onItemClick(option(BrushToolPanel.OPTION_HARDNESS))
        view.findViewById<AdjustSlider>(R.id.slider).setValue(80f)

        drag(200f, 150f, 300f, 150f, 400f, 300f)
        drag(500f, 400f, 500f, 400f) // a tap

        assertEquals(1, brush.strokes.size)
        val stroke = brush.strokes[0]
        assertEquals(-1617840, stroke.color)
        assertEquals(0.1f, stroke.size, 1e-6f)
        assertEquals(0.8f, stroke.hardness, 1e-6f)
        // the image fills the viewport: screen (200, 150) is a quarter in, (400, 300) the centre
        assertEquals(0.25f, stroke.getX(0), 1e-3f)
        assertEquals(0.25f, stroke.getY(0), 1e-3f)
        assertEquals(0.5f, stroke.getX(stroke.pointCount - 1), 1e-3f)
        assertEquals(0.5f, stroke.getY(stroke.pointCount - 1), 1e-3f)

        panel.onItemClick(option(BrushToolPanel.OPTION_DELETE))
        assertTrue(brush.strokes.isEmpty())
    }

    @Test
    fun undoTakesTheLastStrokeAwayAndRedoBringsItBack() {
        val (panel, _) = open()
        drag(250f, 200f, 350f, 250f)
        drag(300f, 300f, 400f, 320f)
        assertEquals(2, brush.strokes.size)
        val first = brush.strokes[0]

        panel.onItemClick(option(BrushToolPanel.OPTION_UNDO))
        idle()
        assertEquals(listOf(first), brush.strokes)
        panel.onItemClick(option(BrushToolPanel.OPTION_UNDO))
        idle()
        assertTrue(brush.strokes.isEmpty())
        panel.onItemClick(option(BrushToolPanel.OPTION_REDO))
        idle()
        assertEquals(listOf(first), brush.strokes)
    }
}
