/*
 * Tests the text input panel and the foreground colour panel without an editor activity. Each test
 * builds its own StateHandler and a context that provides it, and attaches panels directly to a
 * FrameLayout. typeAndAccept gives the lifecycle that commits a text: it attaches the panel, sets
 * the input, detaches it, then runs the looper. The colour test then binds one list entry by hand
 * and clicks it, and checks that the colour reaches both the selected layer and the text state. A
 * registry from ColorOptionToolPanelTest is added before each test and removed after, because the
 * registry list is static.
 */
package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Color
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import app.audio.Font
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.events.StateHandlerProvider
import texttool.TextViewIds
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextToolPanelTest {

    /**
     * JUnit makes a new instance for every test, so each test gets a fresh handler and fresh state
     * models.
     */
    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    /**
     * Panels and views built with this context reach the handler through StateHandlerProvider.
     */
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val layers get() = handler.getStateModel(LayerListSettings::class.java)
    private fun textLayers() = layers.layerSettingsList.filterIsInstance<TextLayerSettings>()

    @Before
    fun addRegistry() {
        // registryClassNames is static, so the entry is removed again in removeRegistry.
        StateHandler.registryClassNames += ColorOptionToolPanelTest.ColorRegistry::class.java.name
        // Robolectric's Paint knows no glyphs, so the glyph filter of the text field would drop every letter.
        TextLayerRenderer.allowUnsupportedCharacters = true
        // The font pack the editor's configuration brings, cut to the system font.
        handler.getStateModel(UiConfigText::class.java).setFontList(listOf(FontItem(Font.SYSTEM_FONT.id, "System")))
        // Registering the system font as an asset means the new layer's font resolves to
        // Font.SYSTEM_FONT, which the first test checks.
        handler.getStateModel(AssetConfig::class.java).addAsset(true, Font.SYSTEM_FONT)
    }

    @After
    fun removeRegistry() {
        StateHandler.registryClassNames -= ColorOptionToolPanelTest.ColorRegistry::class.java.name
        TextLayerRenderer.allowUnsupportedCharacters = false
    }

    /**
     * With the default of 0, only tasks already due are run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Types [text] into the text panel and accepts it. */
    private fun typeAndAccept(text: String) {
        // A new panel each call, so each text goes through a full attach and detach.
        val panel = TextToolPanel(handler)
        val view = panel.attach(context, container)
        idle()
        view.findViewById<EditText>(TextViewIds.textInput).setText(text)
        // Calling detach(false) and then onDetach is what commits the typed text in these tests;
        // the one-second idle lets the layer be added.
        panel.detach(false)
        panel.onDetach()
        idle(1000)
    }

    @Test
    fun acceptedTextBecomesATextLayerWithTheColourOfTheTextState() {
        handler.getStateModel(UiStateText::class.java).setColor(Color.GREEN)
        // Leading and trailing spaces are trimmed: "  Hello " becomes "Hello".
        typeAndAccept("  Hello ")
        val added = textLayers().single()
        assertEquals("Hello", added.stickerConfig.getText())
        assertEquals(Color.GREEN, added.stickerConfig.getTextColor())
        assertEquals(Font.SYSTEM_FONT, added.stickerConfig.getFont())
    }

    @Test
    fun blankTextAddsNoLayer() {
        // Input made only of spaces trims to nothing, so no layer is added.
        typeAndAccept("   ")
        assertTrue(textLayers().isEmpty())
    }

    @Test
    fun aColourPickedInTheForegroundPanelReachesTheSelectedLayer() {
        typeAndAccept("Hello")
        val layer = textLayers().single()
        // The colour panel acts on the active layer, so the new layer is selected directly.
        layers.activeLayer = layer

        val panel = ColorOptionTextForegroundToolPanel(handler)
        val list = panel.attach(context, container).findViewById<HorizontalListView>(R.id.optionList)!!
        idle()
        val adapter = list.adapter as ItemAdapter
        // Only entries whose class is exactly ColorItem2 qualify, not subclasses, and the colour
        // must differ from the layer's current one so the change can be seen.
        val index = (0 until adapter.itemCount).first {
            val item = adapter.getItem(it)
            item is ColorItem2 && item.javaClass == ColorItem2::class.java && item.color.colorInt != layer.stickerConfig.getTextColor()
        }
        // The holder is created and bound by hand and its view is clicked directly, so the click
        // does not depend on the list having laid out children.
        val holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(index))
        adapter.onBindViewHolder(holder, index)
        holder.itemView.performClick()
        idle()

        val picked = (adapter.getItem(index) as ColorItem2).color.colorInt
        assertEquals(picked, layer.stickerConfig.getTextColor())
        // The picked colour also becomes UiStateText's colour.
        assertEquals(picked, handler.getStateModel(UiStateText::class.java).color)
    }
}
