/*
 * Works the brush tool from the editor's start, through its option lists and through touches on
 * the EditorView. The test picks a colour and waits until the colour entry's swatch shows it, sets
 * the size with the slider, then drags across the middle of the crop rectangle and taps beside it.
 * It expects one stroke with that colour and size. Undo, redo and delete run through the same
 * option list and must remove the stroke, restore it and remove it again. drag turns screen points
 * into one touch gesture and idles the main looper, so the editor's handling has run before the
 * asserts.
 */
package ly.img.android.pesdk.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.activity.EditorTesting.awaitBitmap
import ly.img.android.pesdk.ui.activity.EditorTesting.descendants
import ly.img.android.pesdk.ui.activity.EditorTesting.failOnUncaught
import ly.img.android.pesdk.ui.activity.EditorTesting.idle
import ly.img.android.pesdk.ui.activity.EditorTesting.menu
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.tap
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The brush tool from the editor's start: its colour entry shows the brush colour; a drag on the canvas draws a stroke, undone and redone. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushToolTest {

    /** Touches the EditorView along [points] (screen x, y pairs): down, moves, up. */
    private fun PhotoEditorActivity.drag(vararg points: Pair<Float, Float>) {
        // descendants lists each parent before its children, so this is the first EditorView in
        // the window's tree.
        val view = window.decorView.descendants().filterIsInstance<EditorView>().first()
        val time = SystemClock.uptimeMillis()
        // Index 0 is the down and the last index is the up, so two points give a down and an up
        // with no move between them.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // All events share the down time; each point lands 20 ms after the one before it.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, x, y, 0))
        }
        idle()
    }

    @Test
    fun aDragAddsOneStrokeWithTheChosenColourAndSizeATapNoneUndoRedoAndDeleteTakeItAwayAndBack() = failOnUncaught {
        val editor = openEditor()
        editor.openTool<BrushToolPanel>(BrushToolPanel.TOOL_ID)
        val config = editor.stateHandler.getStateModel(UiConfigBrush::class.java)
        // Undo, redo and delete can sit in the quick options rather than the main options, so the
        // lookup searches both lists; first throws on an unknown id.
        val option = { id: Int -> (config.optionList + config.quickOptionList).first { it.id == id } }
        // This treats the entry's adapter position as the list's child index, which holds only
        // while every entry before it is laid out.
        val colourEntry = editor.findViewById<RecyclerView>(R.id.optionList)!!
            .getChildAt(config.optionList.indexOfFirst { it.id == BrushToolPanel.OPTION_COLOR })
        assertEquals("Color", colourEntry.findViewById<TextView>(R.id.label)!!.text.toString())
        editor.tap(option(BrushToolPanel.OPTION_COLOR))
        editor.tap(config.colors.filterIsInstance<ColorItem2>().first { it.color.value == -1617840 })
        // the colour entry's swatch shows the brush colour
        val swatch = awaitBitmap(colourEntry.findViewById<ImageView>(R.id.image)!!) { it.getPixel(it.width / 2, it.height / 2) == -1617840 }
        // awaitBitmap returns the last bitmap it saw even after a timeout, so a failure here
        // reports the real centre pixel, or null.
        assertEquals(-1617840, swatch?.run { getPixel(width / 2, height / 2) })
        editor.tap(option(BrushToolPanel.OPTION_SIZE))
        // The slider value 10 is expected to come out as the stroke size 0.1 below.
        editor.findViewById<AdjustSlider>(R.id.slider)!!.setValue(10f)

        // Mapping the crop rectangle through the canvas matrix gives it in screen coordinates, so
        // its centre is a touch point on the image.
        val crop = editor.stateHandler.getStateModel(TransformSettings::class.java)
            .getTransformedCropRect(editor.stateHandler.getStateModel(EditorShowState::class.java).canvasMatrix)
        val (x, y) = crop.centerX() to crop.centerY()
        // Starts 100 px left of the centre and ends 40 px below it, with one move between.
        editor.drag(x - 100f to y, x - 50f to y + 20f, x to y + 40f)
        editor.drag(x + 60f to y, x + 60f to y) // a tap
        val brush = editor.stateHandler.getStateModel(BrushSettings::class.java)
        // A single stroke shows that the tap on the right added none.
        assertEquals(1, brush.strokes.size)
        val stroke = brush.strokes[0]
        assertEquals(-1617840, stroke.color)
        assertEquals(0.1f, stroke.size, 1e-6f)

        editor.tap(option(BrushToolPanel.OPTION_UNDO))
        assertTrue(brush.strokes.isEmpty())
        // Undo acts on the stroke but leaves the brush panel open.
        assertTrue("the tool stays open", editor.menu.currentPanel is BrushToolPanel)
        editor.tap(option(BrushToolPanel.OPTION_REDO))
        // Redo brings back a stroke equal to the one undone.
        assertEquals(listOf(stroke), brush.strokes)
        editor.tap(option(BrushToolPanel.OPTION_DELETE))
        assertTrue(brush.strokes.isEmpty())
    }
}
