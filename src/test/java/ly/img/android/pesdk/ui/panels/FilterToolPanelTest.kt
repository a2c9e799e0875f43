package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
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
import ly.img.android.pesdk.ui.activity.EditorTesting
import ly.img.android.pesdk.ui.activity.EditorTesting.accept
import ly.img.android.pesdk.ui.activity.EditorTesting.openEditor
import ly.img.android.pesdk.ui.activity.EditorTesting.openTool
import ly.img.android.pesdk.ui.activity.EditorTesting.saveRecorded
import ly.img.android.pesdk.ui.activity.EditorTesting.clickMenuItem
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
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
    private fun PhotoEditorActivity.listed() = (0 until list.itemCount).map { (list.getItem(it) as IdItem).id }

    /** Clicks the list's entry with [id] as a user taps it. */
    private fun PhotoEditorActivity.choose(panel: FilterToolPanel, id: String) {
        panel.onItemClick((0 until list.itemCount).map { list.getItem(it) as IdItem }.first { it.id == id })
        EditorTesting.idle()
    }

    @Test
    fun aChosenFilterIsSavedAtTheSliderIntensityItsFolderReopensAndUndoRestoresIt() {
        val editor = openEditor()
        val panel = editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        assertEquals(listOf(FilterAsset.NONE_ID, "imgly_filter_category_lut", "imgly_filter_category_duotone"), editor.listed())
        editor.choose(panel, "imgly_filter_category_lut")
        editor.choose(panel, "imgly_lut_rose")
        assertEquals("imgly_lut_rose", editor.filter.getFilter().id)
        editor.slider.value = 40f
        assertEquals(0.4f, editor.filter.getIntensity(), 1e-6f)
        editor.accept()

        // Reopened, the tool shows the chosen filter's folder open; a second choice is undone in the menu.
        val again = editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        assertEquals("imgly_lut_rose", (editor.list.selectedItem as IdItem).id)
        editor.choose(again, "imgly_lut_warm")
        editor.accept()
        editor.clickMenuItem(UiConfigMainMenu.ITEM_UNDO)
        assertEquals("imgly_lut_rose", editor.filter.getFilter().id)
        assertEquals(0.4f, editor.filter.getIntensity(), 1e-6f)

        editor.saveRecorded()
        assertEquals(0.4f, ShadowGpu.uniform("u_intensity")!![0])
        assertNotNull("the LUT program ran", ShadowGpu.uniform("u_lutSize"))
    }

    @Test
    fun noneTakesTheFilterOutOfTheExport() {
        val editor = openEditor()
        val panel = editor.openTool<FilterToolPanel>(FilterToolPanel.TOOL_ID)
        editor.choose(panel, "imgly_filter_category_duotone")
        editor.choose(panel, "imgly_duotone_ocean")
        assertEquals(View.VISIBLE, editor.slider.visibility)
        editor.choose(panel, FilterAsset.NONE_ID)
        assertSame(FilterAsset.NONE, editor.filter.getFilter())
        assertEquals(View.INVISIBLE, editor.slider.visibility)
        editor.accept()

        editor.saveRecorded()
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
        GlObject.queueEvent {
            try {
                RoxLoadOperation.previewTexture = FrameTexture(4, 4)
                val setup = ly.img.android.pesdk.backend.views.abstracts.UiTextureView::class.java
                    .getDeclaredMethod("runSetupIfNeeded").apply { isAccessible = true }
                assertTrue(setup.invoke(preview) as Boolean)
                ShadowGpu.clearRecords()
                preview.onGlReady()
                assertEquals(1f, ShadowGpu.uniform("u_intensity")!![0])
            } catch (t: Throwable) {
                error = t
            } finally {
                RoxLoadOperation.previewTexture = null
                latch.countDown()
            }
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        error?.let { throw it }
    }
}
