/*
 * Runs the whole photo editor under Robolectric and drives the text tool the way a user would.
 * Each test gets a fresh editor that loads a small blank PNG. The tests then find views in the
 * editor's window, click them, and run the paused main looper after each step so posted work
 * completes. Results are checked in the state models read from the editor's state handler: the
 * menu's current panel, the layer list, the text state and the pipette state. Every test first
 * adds a text through the main menu, because the option panels act only on a text layer that is
 * selected. Static switches set here are restored after each test, because they outlive the test
 * instance.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import core.EditorMode
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.layer.TextLayerRenderer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.activity.EditorTesting.settleGl
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.model.state.UiState
import panel.PanelData
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ColorItem3
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView
import ly.img.android.pesdk.ui.widgets.colorpicker.HueView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The text tool from the editor's start: a text added there is selected and its options act on it. */
@RunWith(RobolectricTestRunner::class)
class TextOptionToolPanelTest {
    /**
     * The application context; its cache directory holds the source image written for each test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /** A font of the editor's font pack other than the default (the first). */
    private val serif = "imgly_font_serif"
    /**
     * Set in openEditor before every test, so each test works on its own editor activity and its
     * own state handler.
     */
    private lateinit var editor: PhotoEditorActivity

    /**
     * These getters fetch the state model on every access, so they always read the current
     * editor's handler; using them before openEditor fails on the unset lateinit.
     */
    private val menu get() = editor.stateHandler.getStateModel(UiStateMenu::class.java)
    private val layers get() = editor.stateHandler.getStateModel(LayerListSettings::class.java)
    /**
     * Keeps the layer list's order, which the to-front check relies on; layers of other kinds are
     * dropped.
     */
    private fun textLayers() = layers.layerSettingsList.filterIsInstance<TextLayerSettings>()

    /**
     * Builds the editor the way an app would, through the builder and an activity intent, so the
     * settings travel the normal launch path.
     */
    @Before
    fun openEditor() {
        // Other tests put their own root tool in place.
        UiState.registerPanel(PanelData("imgly_tool_mainmenu", "ly.img.android.pesdk.ui.panels.MenuToolPanel"))
        // Robolectric's Paint knows no glyphs, so the glyph filter of the text field would drop every letter.
        TextLayerRenderer.allowUnsupportedCharacters = true
        // A 64×48 ARGB bitmap is written as a PNG, so the editor has a real file to load as its
        // source.
        val source = File.createTempFile("source", ".png", app.cacheDir).also { file ->
            file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A plain host activity exists only to start the editor; its shadow records the intent
        // instead of launching anything.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The settings list is created in PESDK mode; the builder hands these settings to the
        // editor it starts.
        val settings = SettingsList(EditorMode.PESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source)
        // Red is set as the configured text colour so anAcceptedTextIsSelectedAndItsOptionsOpen
        // can see that new text takes it.
        settings.getSettingsModel(UiConfigText::class.java).setTextColor(Color.RED)
        PhotoEditorBuilder(host).setSettingsList(settings).startActivity(host, 1)
        // The recorded intent carries the builder's settings; the editor activity is then built
        // from that intent by hand.
        val launch = shadowOf(host).nextStartedActivityForResult
        editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, launch.intent).setup().get()
        // One second of looper time lets the editor finish its startup work before any test
        // clicks.
        idle()
    }

    /**
     * Both switches are static, so later tests would inherit them if they were not reset.
     */
    @After
    fun reset() {
        TextLayerRenderer.allowUnsupportedCharacters = false
        // readPixelColor is changed only by the pipette drag test; zero puts it back for other
        // tests.
        ShadowGpu.readPixelColor = 0
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs every task due by then;
     * the 1000 ms default lets delayed posts and animations finish.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Depth-first, parent before children, so a search covers the whole window's view tree.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    private fun accept() {
        // single() fails the test if the window holds no AcceptButton or more than one.
        editor.window.decorView.descendants().filterIsInstance<AcceptButton>().single().performClick()
        idle()
    }

    /** Clicks the entry of a list in the current panel's view whose item matches. */
    private fun clickItem(listId: Int, match: (Any?) -> Boolean) {
        // The panel is read at call time, so the click goes to whichever panel the previous step
        // left open.
        val panel = menu.currentPanel
        // Fails with the panel and its attached flag when the list is missing, which shows when a
        // step landed on the wrong panel.
        val list = panel.toolView?.findViewById<RecyclerView>(listId) ?: error("no such list in $panel (attached: ${panel.isAttached})")
        val adapter = list.adapter as ItemAdapter
        // first() throws if no adapter item matches. The child at that index is clicked, so the
        // match must already be on screen as a child.
        val index = (0 until adapter.itemCount).first { match(adapter.getItem(it)) }
        list.getChildAt(index).performClick()
        idle()
    }

    /**
     * Option entries and quick option entries sit in two separate lists, so each has its own
     * helper.
     */
    private fun clickOption(id: Int) = clickItem(R.id.optionList) { it is PanelItem && it.id == id }
    private fun clickQuickOption(id: Int) = clickItem(R.id.quickOptionList) { it is PanelItem && it.id == id }

    /** Opens the text tool from the main menu, types [text] and accepts it. */
    private fun addText(text: String) {
        // Picks the main menu entry whose id is imgly_tool_text; that opens the text input panel.
        clickItem(uiresources.ViewIds.horizontalList) { it is IdItem && it.id == "imgly_tool_text" }
        typeAndAccept(text)
    }

    private fun typeAndAccept(text: String) {
        // Fails early if the text input panel did not open, rather than failing later on a missing
        // view.
        assertTrue(menu.currentPanel is TextToolPanel)
        menu.currentPanel.toolView!!.findViewById<EditText>(R.id.textInput).setText(text)
        accept()
    }

    /**
     * The font id and colour of the new layer must match what UiStateText holds, and the layer
     * must be both active and the layer of the option panel.
     */
    @Test
    fun anAcceptedTextIsSelectedAndItsOptionsOpen() {
        addText("Hello")
        val layer = textLayers().single()
        assertEquals("Hello", layer.stickerConfig.getText())
        val state = editor.stateHandler.getStateModel(UiStateText::class.java)
        assertEquals(state.text, layer.stickerConfig.getFont().id)
        assertEquals(state.color, layer.stickerConfig.getTextColor())
        assertEquals(Color.RED, layer.stickerConfig.getTextColor())
        assertSame(layer, layers.activeLayer)
        val panel = menu.currentPanel as TextOptionToolPanel
        assertTrue(panel.isAttached)
        assertSame(layer, panel.textLayerSettings)
    }

    @Test
    fun everyOptionEntryHasItsIcon() {
        val config = editor.stateHandler.getStateModel(UiConfigText::class.java)
        // Entries with a negative id are left out of the icon check; every other option and quick
        // option must give a bitmap at size 48.
        for (item in config.optionList + config.quickOptionsList.filter { it.id >= 0 }) {
            assertNotNull("icon of option ${item.id}", item.getThumbnailBitmap(48))
        }
    }

    @Test
    fun anEmptyTextAddsNoLayerAndTheMenuStaysAtItsRoot() {
        addText("")
        assertTrue(textLayers().isEmpty())
        assertTrue(menu.currentPanel is MenuToolPanel)
    }

    @Test
    fun theFontOptionOpensTheFontsAndTheChosenOneReachesTheLayer() {
        addText("Hello")
        clickOption(TextOptionToolPanel.OPTION_FONT)
        assertTrue(menu.currentPanel is TextFontOptionToolPanel)
        // The fonts panel's list comes from a different view id holder than the main menu's list.
        clickItem(common.ViewIds.horizontalList) { it is FontItem && it.id == serif }

        val layer = textLayers().single()
        assertEquals(serif, layer.stickerConfig.getFont().id)
        // UiStateText.text holds the chosen font's id, as the first test also checks.
        assertEquals(serif, editor.stateHandler.getStateModel(UiStateText::class.java).text)
        accept()
        assertTrue("leaving the fonts comes back to the options", menu.currentPanel is TextOptionToolPanel)
        // The same layer stays selected when the font panel closes.
        assertSame(layer, layers.activeLayer)
    }

    @Test
    fun theColourOptionsOpenTheirPanelsAndTheChosenColoursReachTheLayer() {
        addText("Hello")
        val layer = textLayers().single()
        // Builds a matcher for a palette entry of a given colour. ColorItem3 entries are excluded
        // because they are the entry other tests click to open the pipette.
        val paletteEntry = { color: Int -> { item: Any? -> item is ColorItem2 && item !is ColorItem3 && item.color.colorInt == color } }

        clickOption(TextOptionToolPanel.OPTION_COLOR)
        assertTrue(menu.currentPanel is ColorOptionTextForegroundToolPanel)
        // The chosen palette colour is written to the layer straight away, before the panel is
        // accepted.
        clickItem(R.id.optionList, paletteEntry(-10057985))
        assertEquals(-10057985, layer.stickerConfig.getTextColor())
        accept()

        clickOption(TextOptionToolPanel.OPTION_BACKGROUND_COLOR)
        assertTrue(menu.currentPanel is ColorOptionTextBackgroundToolPanel)
        clickItem(R.id.optionList, paletteEntry(Color.BLACK))
        assertEquals(Color.BLACK, layer.stickerConfig.getBackgroundColor())
        // Setting the background colour must leave the text colour chosen earlier unchanged.
        assertEquals(-10057985, layer.stickerConfig.getTextColor())
    }

    @Test
    fun aPaletteColourChosenAfterThePipetteKeepsTheColourToolOnTheText() {
        addText("Hello")
        val layer = textLayers().single()
        clickOption(TextOptionToolPanel.OPTION_COLOR)
        val colourTool = menu.currentPanel
        clickItem(R.id.optionList) { it is ColorItem3 }
        clickItem(R.id.optionList) { it is ColorItem2 && it !is ColorItem3 && it.color.colorInt == Color.BLACK }

        assertSame(colourTool, menu.currentPanel)
        assertSame(layer, layers.activeLayer)
        assertEquals(Color.BLACK, layer.stickerConfig.getTextColor())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thePipetteDraggedOverTheImageGivesTheTextTheColourUnderIt() {
        addText("Hello")
        clickOption(TextOptionToolPanel.OPTION_COLOR)
        clickItem(R.id.optionList) { it is ColorItem3 }
        settleGl()
        idle()
        // On the image's centre as shown; the first frame's blank pixels give (opaque) black.
        val pipette = editor.stateHandler.getStateModel(ColorPipetteState::class.java)
        // transformedCropRect is the image's rectangle in view coordinates; the pipette starts at
        // its centre, within one pixel.
        val image = editor.stateHandler.getStateModel(EditorShowState::class.java).transformedCropRect
        assertEquals(image.centerX(), pipette.posX, 1f)
        assertEquals(image.centerY(), pipette.posY, 1f)
        val content = textLayers().single().stickerConfig
        assertEquals(Color.BLACK, content.getTextColor())

        // The shadow's pixel readback is set to a fixed colour, so the colour under the pipette
        // after the drag is known.
        ShadowGpu.readPixelColor = 0xFF336699.toInt()
        val view = editor.window.decorView.descendants().filterIsInstance<EditorView>().single()
        val now = SystemClock.uptimeMillis()
        // The gesture is a down at the centre, a move 40 px right and an up there, all with the
        // same timestamp.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
            MotionEvent.obtain(now, now, action, image.centerX() + dx, image.centerY(), 0).also {
                view.dispatchTouchEvent(it)
                it.recycle()
            }
        }
        settleGl()
        idle()
        // The drag moved the pipette right of centre, but it stayed inside the image.
        assertTrue(pipette.posX > image.centerX() && pipette.posX < image.right)
        assertEquals(0xFF336699.toInt(), content.getTextColor())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSmallDragNudgesThePipetteAndAQuickTapPutsItUnderTheFinger() {
        addText("Hello")
        clickOption(TextOptionToolPanel.OPTION_COLOR)
        clickItem(R.id.optionList) { it is ColorItem3 }
        settleGl()
        idle()
        val pipette = editor.stateHandler.getStateModel(ColorPipetteState::class.java)
        val image = editor.stateHandler.getStateModel(EditorShowState::class.java).transformedCropRect
        val view = editor.window.decorView.descendants().filterIsInstance<EditorView>().single()
        // Sends one event at the given x and at the image's centre height, then recycles it.
        val touch = { action: Int, x: Float ->
            val now = SystemClock.uptimeMillis()
            MotionEvent.obtain(now, now, action, x, image.centerY(), 0).also { view.dispatchTouchEvent(it); it.recycle() }
        }
        // A finger put down beside the picker and moved a little at once nudges the picker halfway; it does not jump under the finger.
        touch(MotionEvent.ACTION_DOWN, image.centerX() + 30f)
        touch(MotionEvent.ACTION_MOVE, image.centerX() + 36f)
        assertEquals(image.centerX() + 3f, pipette.posX, 1f)
        // Time passes before the up, so this gesture does not count as a quick tap.
        idle()
        touch(MotionEvent.ACTION_UP, image.centerX() + 36f)
        // A quick tap puts the picker where it lands.
        idle()
        touch(MotionEvent.ACTION_DOWN, image.centerX() - 30f)
        touch(MotionEvent.ACTION_UP, image.centerX() - 30f)
        // The tap at centre −30 places the pipette there, within one pixel.
        assertEquals(image.centerX() - 30f, pipette.posX, 1f)
    }

    @Test
    fun aHueChosenInThePickerBecomesTheTextColour() {
        addText("Hello")
        clickOption(TextOptionToolPanel.OPTION_COLOR)
        clickItem(R.id.optionList) { it is ColorItem3 }
        val picker = menu.currentPanel.toolView!!.findViewById<ColorPickerView>(R.id.colorPicker)
        assertEquals(View.VISIBLE, picker.visibility)
        idle()

        // The text is red (saturated, bright); a third down the hue track is hue 240.
        val hue = picker.descendants().filterIsInstance<HueView>().single()
        // A hue view that is not laid out has a height of 0, which would put the touch at y = 0
        // instead of a third of the way down.
        assertTrue(hue.height > 0)
        val now = SystemClock.uptimeMillis()
        MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hue.width / 2f, hue.height / 3f, 0).also {
            // The event goes straight to the hue view's onTouchEvent, so no parent can take it.
            hue.onTouchEvent(it)
            it.recycle()
        }
        idle()

        val color = textLayers().single().stickerConfig.getTextColor()
        val hsv = FloatArray(3).also { Color.colorToHSV(color, it) }
        // The hue must be within 2° of 240. The saturation stays at 1, as red's was, so only the
        // hue changed.
        assertEquals(240f, hsv[0], 2f)
        assertEquals(1f, hsv[1], 0.01f)
        assertEquals(color, editor.stateHandler.getStateModel(UiStateText::class.java).color)
    }

    @Test
    fun theAlignmentOptionStepsTheTextToTheNextAlignment() {
        addText("Hello")
        val content = textLayers().single().stickerConfig
        assertEquals(Paint.Align.CENTER, content.getAlign())
        clickOption(TextOptionToolPanel.OPTION_ALIGN)
        assertEquals(Paint.Align.RIGHT, content.getAlign())
        clickOption(TextOptionToolPanel.OPTION_ALIGN)
        assertEquals(Paint.Align.LEFT, content.getAlign())
        assertEquals(Paint.Align.LEFT, editor.stateHandler.getStateModel(UiStateText::class.java).alignment)
    }

    @Test
    fun addingAnotherTextFromTheOptionsLeavesTheFirstAndSelectsTheNewOne() {
        addText("Hello")
        val first = textLayers().single()
        clickQuickOption(TextOptionToolPanel.OPTION_ADD)
        typeAndAccept("World")

        assertEquals(listOf("Hello", "World"), textLayers().map { it.stickerConfig.getText() })
        assertNotEquals(first, layers.activeLayer)
        assertTrue(menu.currentPanel is TextOptionToolPanel)

        // to front: the first text goes above the second
        layers.activeLayer = first
        idle()
        clickQuickOption(TextOptionToolPanel.OPTION_TO_FRONT)
        assertEquals(listOf("World", "Hello"), textLayers().map { it.stickerConfig.getText() })
    }

    @Test
    fun aDoubleTapEditsTheTextOfTheLayer() {
        addText("Hello")
        editor.stateHandler.getStateModel(EditorShowState::class.java).notifyLayerDoubleTapped()
        idle()
        assertEquals("Hello", menu.currentPanel.toolView!!.findViewById<EditText>(R.id.textInput).text.toString())
        typeAndAccept("Hi")

        assertEquals("Hi", textLayers().single().stickerConfig.getText())
        assertTrue(menu.currentPanel is TextOptionToolPanel)
    }

    @Test
    fun deletingTheTextRemovesItFromTheLayerListAndReturnsToTheMenu() {
        addText("Hello")
        clickQuickOption(TextOptionToolPanel.OPTION_DELETE)
        assertTrue(textLayers().isEmpty())
        assertEquals(null, layers.activeLayer)
        assertTrue(menu.currentPanel is MenuToolPanel)
    }
}
