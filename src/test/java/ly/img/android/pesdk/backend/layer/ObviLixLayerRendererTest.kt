/*
 * Drives a text design layer in the opened editor with synthetic touch events and checks its
 * settings. It covers where the layer is placed when added, how a one-finger drag moves it, how a
 * two-finger pinch scales it, and how a small two-finger turn snaps its rotation. Positions are
 * normalized to the image, so drags are measured on the transformed crop rect, which the canvas
 * matrix puts in view coordinates. EditorTesting.idle() runs pending work before each check.
 */
package ly.img.android.pesdk.backend.layer

import android.os.SystemClock
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.activity.EditorTesting
import ly.img.android.pesdk.ui.activity.EditorTesting.descendants
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import obvilix.BaseTextLayout
import obvilix.ObviLixBlocks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ObviLixLayerRendererTest {

    /**
     * Dispatches one MotionEvent with pointer ids 0 to n-1 in the given order, all fingers at full
     * pressure, and down and event time both set to now. The caller must encode the pointer index
     * into the action for a second pointer's down or up.
     */
    private fun EditorView.touch(action: Int, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        val properties = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second; pressure = 1f; size = 1f } }
        dispatchTouchEvent(MotionEvent.obtain(time, time, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * A text design added to the editor is placed in the middle of the image at its default size;
     * a finger moves it by the drag (in image units) and two fingers pinched to half their distance
     * halve its size.
     */
    @Test
    fun aTextDesignIsPlacedThenMovedAndShrunkByTheFingers() {
        val editor = openEditor()
        val stateHandler = editor.stateHandler
        // Looks up the text design asset by its identifier; !! fails the test if the asset config
        // lacks it.
        val design = stateHandler.getStateModel(AssetConfig::class.java).getAssetById(BaseTextLayout::class.java, ObviLixBlocks.IDENTIFIER)!!
        val settings = stateHandler.createSettings(ObviLixLayerSettings::class.java, design)
        stateHandler.getStateModel(LayerListSettings::class.java).addLayer(settings)
        EditorTesting.idle()
        assertTrue(settings.getLayer() is ObviLixLayerRenderer)
        assertTrue(settings.hasInitialPosition())
        assertEquals(0.5, settings.getNormalizedX(), 1e-3)
        assertEquals(0.5, settings.getNormalizedY(), 1e-3)
        assertEquals(0.75, settings.getClampedSizeValue(), 1e-3)

        val image = stateHandler.getStateModel(TransformSettings::class.java)
            .getTransformedCropRect(stateHandler.getStateModel(EditorShowState::class.java).canvasMatrix)
        val view = editor.window.decorView.descendants().filterIsInstance<EditorView>().first()
        // Away from the snap places of x, so the sprite follows the finger exactly.
        val (x, y) = image.centerX() to image.centerY()
        // A drag of 0.1 image widths straight to the right should move the normalized x from 0.5
        // to 0.6 and leave the size unchanged.
        val (dx, dy) = image.width() * 0.1f to 0f
        view.touch(MotionEvent.ACTION_DOWN, x to y)
        // The move comes in two steps, halfway and then all the way, before the finger lifts.
        view.touch(MotionEvent.ACTION_MOVE, x + dx / 2 to y + dy / 2)
        view.touch(MotionEvent.ACTION_MOVE, x + dx to y + dy)
        view.touch(MotionEvent.ACTION_UP, x + dx to y + dy)
        EditorTesting.idle()
        assertEquals(0.6, settings.getNormalizedX(), 1e-3)
        assertEquals(0.5, settings.getNormalizedY(), 1e-3)
        assertEquals(0.75, settings.getClampedSizeValue(), 1e-3)

        val (cx, cy) = x + dx to y + dy
        val r = 60f
        // ACTION_POINTER_DOWN for pointer index 1, with the index shifted into the action's
        // pointer bits.
        val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        view.touch(MotionEvent.ACTION_DOWN, cx - r to cy)
        view.touch(second, cx - r to cy, cx + r to cy)
        // The fingers stay centred on (cx, cy) while their gap goes from 120 to 90 to 60. Half the
        // gap halves the size, from 0.75 to 0.375, and leaves the position at 0.6, 0.5.
        view.touch(MotionEvent.ACTION_MOVE, cx - r * 0.75f to cy, cx + r * 0.75f to cy)
        view.touch(MotionEvent.ACTION_MOVE, cx - r / 2 to cy, cx + r / 2 to cy)
        view.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - r / 2 to cy, cx + r / 2 to cy)
        view.touch(MotionEvent.ACTION_UP, cx - r / 2 to cy)
        EditorTesting.idle()
        assertEquals(0.375, settings.getClampedSizeValue(), 1e-3)
        assertEquals(0.6, settings.getNormalizedX(), 1e-3)
        assertEquals(0.5, settings.getNormalizedY(), 1e-3)
    }

    /** With snap angles set without 360, two fingers turning a text design 3 degrees back from 0 snap it to 0. */
    @Test
    fun aTextDesignTurnedJustBelowZeroSnapsToZero() {
        // setSnapAngles is set on the class, so it outlives this test; the finally block restores
        // a list in 45° steps up to 360.
        ObviLixLayerRenderer.setSnapAngles(floatArrayOf(0f, 90f, 180f, 270f))
        try {
            val editor = openEditor()
            val stateHandler = editor.stateHandler
            val design = stateHandler.getStateModel(AssetConfig::class.java).getAssetById(BaseTextLayout::class.java, ObviLixBlocks.IDENTIFIER)!!
            val settings = stateHandler.createSettings(ObviLixLayerSettings::class.java, design)
            stateHandler.getStateModel(LayerListSettings::class.java).addLayer(settings)
            EditorTesting.idle()
            val image = stateHandler.getStateModel(TransformSettings::class.java)
                .getTransformedCropRect(stateHandler.getStateModel(EditorShowState::class.java).canvasMatrix)
            val view = editor.window.decorView.descendants().filterIsInstance<EditorView>().first()
            val (cx, cy) = image.centerX() to image.centerY()
            val (r, a) = 60f to Math.toRadians(-3.0)
            // Turns the finger pair by -3° about the centre: 60·cos(-3°) ≈ 59.92 and 60·sin(-3°) ≈
            // -3.14, so the right finger rises slightly and the left one drops.
            val (dx, dy) = (r * Math.cos(a)).toFloat() to (r * Math.sin(a)).toFloat()
            val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
            view.touch(MotionEvent.ACTION_DOWN, cx - r to cy)
            view.touch(second, cx - r to cy, cx + r to cy)
            // A single move goes straight to the turned position, then both fingers lift.
            view.touch(MotionEvent.ACTION_MOVE, cx - dx to cy - dy, cx + dx to cy + dy)
            view.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - dx to cy - dy, cx + dx to cy + dy)
            view.touch(MotionEvent.ACTION_UP, cx - dx to cy - dy)
            EditorTesting.idle()
            // The rotation is folded into 0..360, so 0, -360 and 360 all read as 0, while an
            // unsnapped 357 fails.
            assertEquals(0f, ((settings.getRotation() % 360f) + 360f) % 360f, 0.01f)
        } finally {
            ObviLixLayerRenderer.setSnapAngles(floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f))
        }
    }
}
