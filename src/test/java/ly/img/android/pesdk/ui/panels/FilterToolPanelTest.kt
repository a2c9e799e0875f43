/*
 * Runs the filter tool inside a full PhotoEditorActivity and checks what a user sees and what an
 * export records. It covers choosing a filter through its folder, the slider's intensity, the
 * chosen cell's look, Undo, and None removing the filter. Extension helpers read FilterSettings,
 * the option list and the slider from the activity, and they turn views into bitmaps so that
 * "looks different" is checked by comparing pixels. Exports are read back from ShadowGpu's
 * recorded shader uniforms after saveRecorded. The last test builds a FilterPreviewView on its own
 * and runs its GL setup on the GL event thread, handing any failure back to the test thread.
 */
package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.render.FrameTexture
import filters.GradientFilterModel
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import state.events.StateHandlerProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import filters.FilterAsset
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.saveRecorded
import ly.img.android.pesdk.ui.activity.EditorTesting.tap
import ly.img.android.pesdk.ui.activity.EditorTesting.clickMenuItem
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import uiresources.ViewIds
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.OptionItem2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The filter tool from the editor's start, with the editor's filter pack (folders "Tints" and "Duotone"). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterToolPanelTest {

    private val PhotoEditorActivity.filter get() = stateHandler.getStateModel(FilterSettings::class.java)
    private val PhotoEditorActivity.list get() = findViewById<HorizontalListView>(R.id.optionList)!!.adapter as ItemAdapter
    private val PhotoEditorActivity.slider get() = findViewById<AdjustSlider>(R.id.slider)!!
    /**
     * Ids of the list's entries in adapter order; every entry is cast to IdItem, so an entry of
     * another type throws.
     */
    private fun PhotoEditorActivity.listed() = (0 until list.itemCount).map { (list.getItem(it) as IdItem).id }

    /** What the filter list's view of [id] draws above its value label (shown only on the chosen one). */
    private fun PhotoEditorActivity.cellDrawn(id: String) =
        findViewById<RecyclerView>(R.id.optionList)!!.getChildAt(listed().indexOf(id)).drawn { it.findViewById<View>(R.id.value).top }

    /** What the main menu's quick bar view of Undo draws. */
    private fun PhotoEditorActivity.undoDrawn() = findViewById<RecyclerView>(ViewIds.recyclerView)!!.let { bar ->
        val adapter = bar.adapter as ItemAdapter
        // The safe cast skips entries that are not OptionItem2; first throws if no entry has the
        // ITEM_UNDO id.
        bar.getChildAt((0 until adapter.itemCount).first { (adapter.getItem(it) as? OptionItem2)?.id == UiConfigMainMenu.ITEM_UNDO }).drawn()
    }

    /**
     * Draws the view into a new bitmap width wide and bottom(this) tall, by default its full
     * height. cellDrawn passes the value label's top, so only the cell's own drawing is compared
     * and not the label that appears just on the chosen cell.
     */
    private fun View.drawn(bottom: (View) -> Int = { height }) =
        Bitmap.createBitmap(width, bottom(this), Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /** Taps the view of the list's entry with [id] as a user does. */
    private fun PhotoEditorActivity.choose(id: String) = tap((0 until list.itemCount).map { list.getItem(it) as IdItem }.first { it.id == id })

    @Test
    fun aChosenFilterIsSavedAtTheSliderIntensityItsFolderReopensAndUndoRestoresIt() {
        val editor = openEditor()
        // Captured before any edit, to be compared with Undo's look once an edit has been
        // accepted.
        val undoBeforeAnEdit = editor.undoDrawn()
        editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        // The tool opens at the top level: the None entry and the two folders, without their
        // filters.
        assertEquals(listOf(FilterAsset.NONE_ID, "imgly_filter_category_lut", "imgly_filter_category_duotone"), editor.listed())
        editor.choose("imgly_filter_category_lut")
        editor.choose("imgly_lut_rose")
        assertEquals("imgly_lut_rose", editor.filter.getFilter().id)
        // A slider value of 40 is expected as an intensity of 0.4, a hundredth of the slider's
        // value.
        editor.slider.value = 40f
        assertEquals(0.4f, editor.filter.getIntensity(), 1e-6f)
        editor.accept()
        assertFalse("Undo looks available once there is an edit", undoBeforeAnEdit.sameAs(editor.undoDrawn()))

        // Reopened, the tool shows the chosen filter's folder open, its cell set apart from the others; a
        // second choice is undone in the menu.
        editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        // The first list held only folders, so rose being the selected item shows that its folder
        // was reopened.
        assertEquals("imgly_lut_rose", (editor.list.selectedItem as IdItem).id)
        val roseChosen = editor.cellDrawn("imgly_lut_rose")
        editor.choose("imgly_lut_warm")
        assertFalse("the chosen cell looks chosen", roseChosen.sameAs(editor.cellDrawn("imgly_lut_rose")))
        editor.accept()
        // Undo reverts only the second accepted change, bringing back rose at 0.4.
        editor.clickMenuItem(UiConfigMainMenu.ITEM_UNDO)
        assertEquals("imgly_lut_rose", editor.filter.getFilter().id)
        assertEquals(0.4f, editor.filter.getIntensity(), 1e-6f)

        editor.saveRecorded()
        // The export's shader received the intensity accepted before the undone change.
        assertEquals(0.4f, ShadowGpu.uniform("u_intensity")!![0])
        assertNotNull("the LUT program ran", ShadowGpu.uniform("u_lutSize"))
    }

    @Test
    fun noneTakesTheFilterOutOfTheExport() {
        val editor = openEditor()
        editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        editor.choose("imgly_filter_category_duotone")
        editor.choose("imgly_duotone_ocean")
        // A duotone filter shows the slider; None hides it with INVISIBLE, which keeps its layout
        // space, unlike GONE.
        assertEquals(View.VISIBLE, editor.slider.visibility)
        editor.choose(FilterAsset.NONE_ID)
        assertSame(FilterAsset.NONE, editor.filter.getFilter())
        assertEquals(View.INVISIBLE, editor.slider.visibility)
        editor.accept()

        editor.saveRecorded()
        // Neither the intensity uniform nor the duotone start colour uniform is recorded during
        // this export.
        assertNull(ShadowGpu.uniform("u_intensity"))
        assertNull(ShadowGpu.uniform("u_startColor"))
    }

    /** The thumbnails draw on TextureView surfaces, which the editor gets no GL surface for here: drawn directly. */
    @Test
    fun theDuotonePreviewDrawsAtFullIntensity() {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
            override val stateHandler = handler
        }
        val preview = FilterPreviewView(context)
        preview.setFilter(GradientFilterModel("test_duotone", Color.WHITE, Color.BLUE))
        val latch = CountDownLatch(1)
        var error: Throwable? = null
        // GL calls belong on the GL thread, so the body is queued there and the test thread waits
        // on the latch.
        GlObject.queueEvent {
            try {
                // A 4x4 FrameTexture sits in the static previewTexture for this run only; the
                // finally block resets it to null so later tests start without it.
                RoxLoadOperation.previewTexture = FrameTexture(4, 4)
                // runSetupIfNeeded is not public, so it is reached by reflection, and isAccessible
                // lets invoke call it.
                val setup = ly.img.android.pesdk.backend.views.abstracts.UiTextureView::class.java
                    .getDeclaredMethod("runSetupIfNeeded").apply { isAccessible = true }
                assertTrue(setup.invoke(preview) as Boolean)
                // Clearing the records means the uniform read next can only come from onGlReady.
                ShadowGpu.clearRecords()
                preview.onGlReady()
                assertEquals(1f, ShadowGpu.uniform("u_intensity")!![0])
            } catch (t: Throwable) {
                // An assertion thrown here would end only the queued event, so it is stored and
                // rethrown on the test thread.
                error = t
            } finally {
                RoxLoadOperation.previewTexture = null
                latch.countDown()
            }
        }
        // Fails if the GL thread has not counted down within 10 seconds; after that, any stored
        // error is rethrown here.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        error?.let { throw it }
    }
}
