package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.audio.AspectRatio
import app.audio.FrameAsset
import frame.FrameViewIds
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.PanelData

@RunWith(RobolectricTestRunner::class)
class FrameToolPanelTest {
    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), state.events.StateHandlerProvider {
        override val stateHandler = handler
    }
    private val frames get() = handler.getStateModel(FrameSettings::class.java)

    @Before
    fun setUp() {
        UiState.registerPanel(PanelData("imgly_tool_mainmenu", "ly.img.android.pesdk.ui.panels.MenuToolPanel"))
        handler.getStateModel(UiConfigFrame::class.java).setFrameList(ts.a_2.getFramePack())
    }

    private fun attach(panel: AbstractToolPanel): View =
        panel.attach(context, FrameLayout(context)).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun listedIds(view: View): List<String> {
        val adapter = view.findViewById<HorizontalListView>(base.ViewIds.optionList).adapter as ItemAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as FrameItem).id }
    }

    @Test
    fun theListShowsOnlyWholeImageFramesOfTheCropAspect() {
        handler.getStateModel(TransformSettings::class.java).aspect = AspectRatio("imgly_crop_1_1", 1, 1)
        val ids = listedIds(attach(FrameToolPanel(handler)))
        assertEquals(listOf("imgly_frame_none", "imgly_frame_dark", "imgly_frame_light", "imgly_frame_square"), ids)
    }

    @Test
    fun pickingAFrameSetsItAndItsScaleThenTheSlidersSetWidthAndOpacityAndResetRemovesIt() {
        val picker = FrameToolPanel(handler)
        attach(picker)
        picker.onItemClick(ts.a_2.getFramePack().first { it.id == "imgly_frame_dark" })
        assertEquals("imgly_frame_dark", frames.frameConfig.id)
        assertEquals(0.075f, frames.frameScale, 1e-6f)

        val options = FrameOptionToolPanel(handler)
        val view = attach(options)
        val slider = view.findViewById<SeekSlider>(FrameViewIds.seekSlider)
        val optionList = handler.getStateModel(UiConfigFrame::class.java).optionList
        options.onItemClick(optionList.first { it.id == 3 }) // width
        slider.value = 0.2f
        assertEquals(0.2f, frames.frameScale, 1e-6f)
        options.onItemClick(optionList.first { it.id == 4 }) // opacity
        slider.value = 0.5f
        assertEquals(0.5f, frames.frameOpacity, 1e-6f)

        options.onItemClick(handler.getStateModel(UiConfigFrame::class.java).quickOptionsList.first { it.id == 0 } as PanelItem)
        assertSame(FrameAsset.NONE, frames.frameConfig)
        assertEquals(1f, frames.frameOpacity, 0f)
    }
}
