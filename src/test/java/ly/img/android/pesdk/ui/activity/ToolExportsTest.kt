/*
 * Opens editors on EditorTesting's default source, changes the transform through the panel, a
 * button or synthetic touches, then accepts or cancels, saves, and compares the exported image's
 * size. The unchanged export is 640x480, so a 1:1 crop keeps the short side (480x480) and a
 * quarter turn swaps the sides (480x640). Accept or cancel has to come before save, so that the
 * tool's change is either kept or reverted when the export reads TransformSettings.
 */
package ly.img.android.pesdk.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.cancel
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.save
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import transform.TransformViewIds

/** Tools used from the editor's start, then a save: the export follows what the tool set. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolExportsTest {

    @Test
    fun aSquareAspectGivesASquareExportAndATurnSwapsTheSides() {
        val square = openEditor()
        val panel = square.openTool<TransformToolPanel>(UiConfigMainMenu.getTransformToolId())
        // first throws if the aspect list has no imgly_crop_1_1 item.
        panel.onItemClick(square.stateHandler.getStateModel(UiConfigAspect::class.java).aspects.first { it.id == "imgly_crop_1_1" })
        square.accept()
        // save returns a pair whose second part carries the exported file's width and height.
        val (_, squareFile) = square.save()
        assertEquals(480 to 480, squareFile.width to squareFile.height)

        val turned = openEditor()
        turned.openTool<TransformToolPanel>(UiConfigMainMenu.getTransformToolId())
        turned.findViewById<View>(TransformViewIds.firstButton).performClick()
        // One press of this button gives a total rotation of 90 degrees.
        assertEquals(90f, turned.stateHandler.getStateModel(TransformSettings::class.java).totalRotation)
        turned.accept()
        val (_, turnedFile) = turned.save()
        assertEquals(480 to 640, turnedFile.width to turnedFile.height)
    }

    @Test
    fun draggingACropCornerInwardsShrinksTheExport() {
        val editor = openEditor()
        editor.openTool<TransformToolPanel>(UiConfigMainMenu.getTransformToolId())
        // descendants is an extension declared in EditorTesting, so it is called inside
        // EditorTesting.run to bring it into scope; the first EditorView is the preview that takes
        // the touches.
        val view = editor.window.decorView.let { root -> EditorTesting.run { root.descendants() } }.filterIsInstance<EditorView>().first()
        val matrix = editor.stateHandler.getStateModel(EditorShowState::class.java).canvasMatrix
        // The crop rect is mapped through the canvas matrix into view coordinates, so the touches
        // land on its real top-left corner.
        val crop = editor.stateHandler.getStateModel(TransformSettings::class.java).getTransformedCropRect(matrix)
        val (x, y) = crop.left to crop.top
        // A quarter of each side: for the 640x480 crop that is 160 by 120.
        val (dx, dy) = crop.width() / 4 to crop.height() / 4
        val time = SystemClock.uptimeMillis()
        // Down on the corner, two moves along the diagonal, up at the target; all events share one
        // timestamp.
        for ((action, point) in listOf(MotionEvent.ACTION_DOWN to (x to y), MotionEvent.ACTION_MOVE to (x + dx / 2 to y + dy / 2),
                MotionEvent.ACTION_MOVE to (x + dx to y + dy), MotionEvent.ACTION_UP to (x + dx to y + dy))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point.first, point.second, 0))
        }
        editor.accept()
        val (_, file) = editor.save()
        // 640 − 160 = 480 and 480 − 120 = 360: the corner moved inwards by a quarter of each side.
        assertEquals(480 to 360, file.width to file.height)
    }

    @Test
    fun cancelLeavesTheTransformAsItWas() {
        val editor = openEditor()
        val panel = editor.openTool<TransformToolPanel>(UiConfigMainMenu.getTransformToolId())
        panel.onItemClick(editor.stateHandler.getStateModel(UiConfigAspect::class.java).aspects.first { it.id == "imgly_crop_1_1" })
        editor.findViewById<View>(TransformViewIds.firstButton).performClick()
        // Cancel comes after both the 1:1 aspect and the turn, so it has to revert both.
        editor.cancel()
        assertEquals(0f, editor.stateHandler.getStateModel(TransformSettings::class.java).totalRotation)
        val (_, file) = editor.save()
        // With the transform reverted, the export keeps the source size.
        assertEquals(640 to 480, file.width to file.height)
    }
}
