package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.render.FrameTexture
import filterprogram.GradientProgram
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.PanelData
import state.events.StateHandlerProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FilterToolPanelTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val filterSettings get() = handler.getStateModel(FilterSettings::class.java)

    private val lut = LutFilterModel("test_lut", ImageSource.create(R.drawable.imgly_placeholder), 2, 2)
    private val duotone = GradientFilterModel("test_duotone", Color.WHITE, Color.BLUE)
    private val lutItem = ImageFilterItem("test_lut", "Lut")
    private val duotoneItem = ImageFilterItem("test_duotone", "Duo")
    private val folder = FolderItem<IdItem>("test_folder", "Folder", null, listOf(duotoneItem))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun attach(): Pair<FilterToolPanel, View> {
        handler.getStateModel(AssetConfig::class.java).addAssets(true, listOf(lut, duotone))
        handler.getStateModel(UiConfigFilter::class.java).setFilters(
            listOf(ImageFilterItem(FilterAsset.NONE_ID, "None"), lutItem, folder)
        )
        val panel = PanelData(FilterToolPanel.TOOL_ID, FilterToolPanel::class.java.name).createPanel(handler) as FilterToolPanel
        val view = panel.attach(context, container)
        idle()
        return panel to view
    }

    private fun listed(view: View): List<Any?> {
        val adapter = view.findViewById<HorizontalListView>(R.id.optionList).adapter as ItemAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) }
    }

    @Test
    fun choosingAFilterSetsItAndTheSliderSetsItsIntensityNoneHidesTheSlider() {
        val (panel, view) = attach()
        val slider = view.findViewById<AdjustSlider>(R.id.slider)
        assertEquals(View.INVISIBLE, slider.visibility)

        panel.onItemClick(lutItem)
        assertSame(lut, filterSettings.getFilter())
        assertEquals(View.VISIBLE, slider.visibility)
        assertEquals(100f, slider.value, 1e-4f)
        slider.value = 35f
        assertEquals(0.35f, filterSettings.getIntensity(), 1e-6f)

        panel.onItemClick(ImageFilterItem(FilterAsset.NONE_ID, "None"))
        assertSame(FilterAsset.NONE, filterSettings.getFilter())
        assertEquals(View.INVISIBLE, slider.visibility)
    }

    @Test
    fun aFolderOpensToShowItsFiltersAndTheCurrentFiltersFolderStartsOpen() {
        val (panel, view) = attach()
        assertEquals(3, listed(view).size)
        panel.onItemClick(folder)
        assertEquals(listOf(FilterAsset.NONE_ID, "test_lut", "test_folder", "test_duotone"), listed(view).map { (it as IdItem).id })
        panel.onItemClick(duotoneItem)
        assertSame(duotone, filterSettings.getFilter())
        panel.detach(false)
        panel.onDetach()
        idle()

        folder.isExpanded = false
        val (_, view2) = attach()
        assertEquals(4, listed(view2).size)
    }

    @Test
    fun theDuotonePreviewDrawsAtFullIntensity() {
        val preview = FilterPreviewView(context)
        preview.setFilter(duotone)
        val latch = CountDownLatch(1)
        var error: Throwable? = null
        GlObject.queueEvent {
            try {
                RoxLoadOperation.previewTexture = FrameTexture(4, 4)
                val setup = ly.img.android.pesdk.backend.views.abstracts.UiTextureView::class.java
                    .getDeclaredMethod("runSetupIfNeeded").apply { isAccessible = true }
                assertTrue(setup.invoke(preview) as Boolean)
                preview.onGlReady()
                val holder = FilterPreviewView::class.java.getDeclaredField("duoToneProgramHolder")
                    .apply { isAccessible = true }.get(preview)
                val program = holder.javaClass.getMethod("getValue").invoke(holder) as GradientProgram
                assertEquals(1f, program.intensity, 0f)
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
