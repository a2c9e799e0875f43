/*
 * Runs the focus tool in a full PhotoEditorActivity and checks the radial and mirrored modes
 * against the slider and touch drags on the editor view. It also checks that no focus leaves the
 * blur out of the export. Modes are chosen by calling the panel's onItemClick with the list's
 * FocusItem for that mode. Drags are built as MotionEvents in screen pixels from the image's shown
 * rectangle. Settings are read back from FocusSettings, and exports from ShadowGpu's recorded
 * uniforms after saveRecorded.
 */
package ly.img.android.pesdk.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.FocusMode
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.activity.EditorTesting
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.descendants
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.saveRecorded
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The focus tool from the editor's start, on its 640x480 image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusToolPanelTest {

    private val PhotoEditorActivity.focus get() = stateHandler.getStateModel(FocusSettings::class.java)
    private val PhotoEditorActivity.slider get() = findViewById<AdjustSlider>(R.id.slider)!!

    /** Clicks the mode's entry of the list as a user taps it. */
    private fun PhotoEditorActivity.choose(panel: FocusToolPanel, mode: FocusMode) {
        val adapter = findViewById<HorizontalListView>(R.id.optionList)!!.adapter as ItemAdapter
        // focusMode is compared with the enum's ordinal, so the item holds the mode as an Int;
        // first throws if no entry matches.
        panel.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) as FocusItem }.first { it.focusMode == mode.ordinal })
        EditorTesting.idle()
    }

    /** Drags a finger on the editor's image from its middle (moved down by [fromFy]) by the fractions [fx], [fy] of the image's shown size. */
    private fun PhotoEditorActivity.dragFromTheMiddle(fx: Float, fy: Float, fromFy: Float = 0f) {
        // The first EditorView under the window's decor view receives the events.
        val view = window.decorView.descendants().filterIsInstance<EditorView>().first()
        // The crop rect mapped by the canvas matrix is where the image is drawn on screen, so
        // fractions of its size are fractions of the image.
        val image = stateHandler.getStateModel(TransformSettings::class.java)
            .getTransformedCropRect(stateHandler.getStateModel(EditorShowState::class.java).canvasMatrix)
        // The start point is the centre of the shown image, shifted down by fromFy of its height;
        // a negative fromFy shifts it up.
        val (x, y) = image.centerX() to image.centerY() + image.height() * fromFy
        val (dx, dy) = image.width() * fx to image.height() * fy
        val time = SystemClock.uptimeMillis()
        // Down, a move halfway, a move to the end, then up at the end, all with the same time
        // stamp; each event goes to the view's dispatchTouchEvent.
        for ((action, point) in listOf(MotionEvent.ACTION_DOWN to (x to y), MotionEvent.ACTION_MOVE to (x + dx / 2 to y + dy / 2),
                MotionEvent.ACTION_MOVE to (x + dx to y + dy), MotionEvent.ACTION_UP to (x + dx to y + dy))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.first, point.second, 0))
        }
        EditorTesting.idle()
    }

    @Test
    fun radialFollowsTheSliderAndTheDraggedHandleAndIsSavedSo() {
        val editor = openEditor()
        val panel = editor.openTool<FocusToolPanel>(FocusToolPanel.TOOL_ID)
        editor.choose(panel, FocusMode.RADIAL)
        assertEquals(FocusMode.RADIAL, editor.focus.focusMode)
        // A slider value of 30 is expected as an intensity of 0.3.
        editor.slider.value = 30f
        assertEquals(0.3f, editor.focus.intensity, 1e-6f)

        // From the middle (0.5, 0.5), moving 0.125 of the width and 0.25 of the height puts the
        // focus at (0.625, 0.75).
        editor.dragFromTheMiddle(0.125f, 0.25f)
        assertEquals(0.625, editor.focus.focusX, 1e-3)
        assertEquals(0.75, editor.focus.focusY, 1e-3)
        editor.accept()
        // With the tool closed the image takes no focus drags.
        editor.dragFromTheMiddle(-0.25f, 0f)
        assertEquals(0.625, editor.focus.focusX, 1e-3)

        editor.saveRecorded()
        // On the 640x480 image, the focus (0.625, 0.75) is the pixel (0.625*640, 0.75*480) = (400,
        // 360).
        assertEquals(listOf(400f, 360f), ShadowGpu.uniform("u_center")!!.toList())
        // 0.3 of the largest blur (0.03 of the shorter side, 480).
        assertEquals(0.3f * 0.03f * 480f, ShadowGpu.uniform("u_blurRadius")!![0], 1e-3f)
    }

    @Test
    fun mirroredBandWidensWhenEitherLineIsDraggedOutwardAlsoOnAFlippedImage() {
        val editor = openEditor()
        editor.choose(editor.openTool(FocusToolPanel.TOOL_ID), FocusMode.MIRRORED)
        // The lines sit a quarter of the image's height off its middle; pulling the lower one down, then the upper one up, widens the band.
        editor.dragFromTheMiddle(0f, 0.025f, fromFy = 0.25f)
        editor.dragFromTheMiddle(0f, -0.025f, fromFy = -0.275f)
        assertEquals(0.3, editor.focus.getClampedFocusInnerRadius(), 1e-3)
        editor.accept()
        // Likewise once the transform tool's flip has mirrored the image.
        editor.openTool<TransformToolPanel>("imgly_tool_transform")
        editor.findViewById<View>(R.id.secondButton).performClick()
        editor.accept()
        editor.openTool<FocusToolPanel>(FocusToolPanel.TOOL_ID)
        // The same pair of drags starts from the band's current edges, +0.3 and -0.325, and widens
        // it to 0.35, so on the flipped image a downward drag of the lower line still widens the
        // band.
        editor.dragFromTheMiddle(0f, 0.025f, fromFy = 0.3f)
        editor.dragFromTheMiddle(0f, -0.025f, fromFy = -0.325f)
        assertEquals(0.35, editor.focus.getClampedFocusInnerRadius(), 1e-3)
    }

    @Test
    fun noFocusHidesTheSliderAndLeavesTheBlurOutOfTheExport() {
        val editor = openEditor()
        val panel = editor.openTool<FocusToolPanel>(FocusToolPanel.TOOL_ID)
        editor.choose(panel, FocusMode.LINEAR)
        // LINEAR shows the slider; NO_FOCUS makes it INVISIBLE, which keeps its layout space.
        assertEquals(View.VISIBLE, editor.slider.visibility)
        editor.choose(panel, FocusMode.NO_FOCUS)
        assertEquals(FocusMode.NO_FOCUS, editor.focus.focusMode)
        assertEquals(View.INVISIBLE, editor.slider.visibility)
        editor.accept()

        editor.saveRecorded()
        // No blur radius uniform is recorded during this export.
        assertNull(ShadowGpu.uniform("u_blurRadius"))
    }
}
