// NOT COMPILED YET: move to src/test/java/ly/img/android/pesdk/ui/panels/ once ObviLixToolPanel,
// ObviLixOptionToolPanel, UiConfigObviLix, UiStateObviLix and ObviLixLayerSettings are in the
// build (they wait for the bu.* design ids and, through ObviLixLayerRenderer, the layer/ family).
// All three tests passed on a scratch build with placeholder bu ids and no layer renderer.
package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import obvilix.Ids
import editor.ViewIds
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.events.StateHandlerProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ObviLixToolPanelTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val layers get() = handler.getStateModel(LayerListSettings::class.java)
    private fun designLayers() = layers.layerSettingsList.filterIsInstance<ObviLixLayerSettings>()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun typeAndAccept(text: String) {
        val panel = ObviLixToolPanel(handler)
        val view = panel.attach(context, container)
        idle()
        val input = view.findViewById<EditText>(Ids.text_input)
        input.filters = arrayOf()
        input.setText(text)
        panel.detach(false)
        panel.onDetach()
        idle(1000)
    }

    @Test
    fun enteredTextAddsATextDesignLayer() {
        typeAndAccept("Happy birthday")
        val layer = designLayers().single()
        assertEquals("Happy birthday", layer.text)
        assertEquals(handler.getStateModel(UiStateObviLix::class.java).fontName, layer.getStickerConfig().itemId)
        assertEquals(handler.getStateModel(UiConfigObviLix::class.java).getDefaultTextColor(), layer.color)
    }

    @Test
    fun pickingADesignAgainShufflesItWithANewSeed() {
        typeAndAccept("Happy birthday")
        val layer = designLayers().single()
        layers.activeLayer = layer
        val seed = layer.seed

        val panel = ObviLixOptionToolPanel(handler)
        val list = panel.attach(context, container).findViewById<HorizontalListView>(ViewIds.text_design_list)!!
        idle()
        val adapter = list.adapter as ItemAdapter
        val index = (0 until adapter.itemCount).first { (adapter.getItem(it) as ObviLixItem).id == layer.getStickerConfig().itemId }
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(index))
        adapter.onBindViewHolder(holder, index)
        holder.itemView.performClick()
        idle()

        assertNotEquals(seed, layer.seed)
    }

    @Test
    fun emptyTextAddsNoLayer() {
        typeAndAccept("   ")
        assertTrue(designLayers().isEmpty())
    }
}
