/*
 * Drives a ColorOptionToolPanel subclass through its option list under Robolectric. It checks that
 * a colour entry sets the panel's target, that the pipette entry turns the ColorPipetteState layer
 * on and feeds its smoothed sample back into the target and the pipette entry, and that the custom
 * entry survives a Parcel. Each test builds a SwatchPanel on the shared StateHandler and attaches
 * it into a FrameLayout whose context exposes that handler. Rows are clicked through the adapter,
 * and each click then drains the main looper so posted work has run before the asserts.
 */
package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.Parcel
import android.widget.FrameLayout
import app.audio.Color2
import editor.CallbackRegistry
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.ColorItem3
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.events.StateHandlerProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ColorOptionToolPanelTest {

    /** The colour entries of app.registry.UiComponentRegistry, which waits on the editor's views. */
    class ColorRegistry {
        companion object {
            @JvmField
            val factories = HashMap<Class<*>, CallbackRegistry>(mapOf(
                ColorOptionToolPanel::class.java to ColorOptionPipetteCalls(),
                ColorViewHolder::class.java to ly.img.android.pesdk.ui.viewholder.ColorViewHolderCalls()
            ))
        }
    }

    /** A colour tool whose target is a plain colour (the text and sticker settings are not in yet). */
    class SwatchPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
        /**
         * Starts as BLUE, so the "blue" entry at index 2 is the one selected when the list first
         * binds.
         */
        var target = Color.BLUE
        val colors = arrayListOf(
            ColorItem3(R.string.titleColorPipette),
            ColorItem2("red", Color2(Color.RED)),
            ColorItem2("blue", Color2(Color.BLUE))
        )
        override fun getColor() = target
        override fun setColor(color: Int) { target = color }
        override fun getColorList() = colors
    }

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    /**
     * Implements StateHandlerProvider so code handed this context, such as the panel's views,
     * reaches the same handler the test reads.
     */
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    /**
     * A getter, so each read asks the handler again for its ColorPipetteState.
     */
    private val pipette get() = handler[ColorPipetteState::class]

    @Before
    fun addRegistry() {
        // Added before and removed after each test, because registryClassNames lives on
        // StateHandler and is seen by every test in the run.
        StateHandler.registryClassNames += ColorRegistry::class.java.name
    }

    @After
    fun removeRegistry() {
        StateHandler.registryClassNames -= ColorRegistry::class.java.name
    }

    /**
     * Runs main-looper tasks due within ms of fake time; with 0, only those already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun attach(panel: SwatchPanel): HorizontalListView {
        val view = panel.attach(context, container)
        // Lets the list's posted binding and layout finish before the list's selection is read.
        idle()
        return view.findViewById<HorizontalListView>(R.id.optionList)!!
    }

    /** Clicks the entry's row as the list shows it. */
    private fun HorizontalListView.click(index: Int) {
        val adapter = adapter as ItemAdapter
        // Creates and binds a fresh holder for the index instead of using a laid-out child, so the
        // click works whether or not that row is on screen.
        val holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(index))
        adapter.onBindViewHolder(holder, index)
        holder.itemView.performClick()
        idle()
    }

    @Test
    fun choosingAColourEntryGivesItsColourToTheTarget() {
        val panel = SwatchPanel(handler)
        val list = attach(panel)
        assertEquals(panel.colors[2], (list.adapter as ItemAdapter).selectedItem)

        list.click(1)
        assertEquals(Color.RED, panel.target)
        assertFalse(pipette.isActiveLayer)
    }

    @Test
    fun thePipetteSampleUnderItReachesThePanelAfterSmoothing() {
        val panel = SwatchPanel(handler)
        val list = attach(panel)
        list.click(0)
        assertTrue(pipette.isActiveLayer)

        val picked = Color.rgb(0x33, 0x66, 0x99)
        // A 40x30 white preview with a single pixel at (20,10) in the picked colour, so only a
        // sample taken exactly at the pipette's position returns that colour.
        val preview = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            setPixel(20, 10, picked)
        }
        pipette.setPosition(20f, 10f)
        pipette.requestUpdate()
        val layer = pipette.cachedLayer as ColorPipetteLayer
        assertTrue(layer.samplePreview(preview))
        assertFalse("no new sample until the pipette moves", layer.samplePreview(preview))
        assertNotEquals("the shown colour eases toward the sample", picked, pipette.displayColor)

        // 500 ms of looper time lets the eased display colour reach the sample, which is then
        // passed on to the target and to the pipette entry, colors[0].
        idle(500)
        assertEquals(picked, pipette.displayColor)
        assertEquals(picked, panel.target)
        assertEquals(picked, panel.colors[0].color.colorInt)

        // another entry closes the pipette
        list.click(2)
        assertFalse(pipette.isActiveLayer)
        assertEquals(Color.BLUE, panel.target)
    }

    @Test
    fun theCustomEntryKeepsItsColourThroughAParcel() {
        val item = ColorItem3(R.string.titleColorPipette)
        // As a Long, 0x80336699 is above Int.MAX_VALUE, so toInt() keeps its bits as a negative
        // Int: alpha 0x80 and RGB 0x336699.
        item.setColorValue(0x80336699.toInt())
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(item, 0)
            // Rewinds to the start so the read sees what was just written.
            parcel.setDataPosition(0)
            @Suppress("DEPRECATION")
            val copy = parcel.readParcelable<ColorItem3>(ColorItem3::class.java.classLoader)!!
            assertEquals(0x80336699.toInt(), copy.color.colorInt)
            assertEquals(item, copy)
        } finally {
            // Returns the parcel to Android's pool even when an assertion fails.
            parcel.recycle()
        }
        // a new custom entry holds the colour it was made with
        assertEquals(0, ColorItem3(R.string.titleColorPipette).color.colorInt)
    }
}
