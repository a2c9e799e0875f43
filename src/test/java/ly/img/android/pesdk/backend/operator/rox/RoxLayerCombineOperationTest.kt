/*
 * Checks that RoxLayerCombineOperation draws the layer listed in LayerListSettings and lets that
 * layer's incomplete answer reach the end of the chain. Each renderWith call builds a fresh
 * StateHandler with one TestLayer wrapped in TestLayerSettings. It runs one export render of
 * Source → RoxLayerCombineOperation → Sink and returns the layer with what Sink stored. Sink keeps
 * the combined texture only when the answer is done, so an incomplete layer shows up as a null
 * result.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.render.GlTexture
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.layer.base.DrawLayerBase
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import requests.CachedRequest
import requests.RenderRequest

/** The layer combination draws the layers of LayerListSettings and passes their answers on. */
@RunWith(RobolectricTestRunner::class)
class RoxLayerCombineOperationTest {

    /** A plain image source of 64 x 48. */
    class Source : RoxGlOperation() {
        private val texture by SetupInit { GlFrameBufferTexture(64, 48) }
        /**
         * Every request gets back the same 64x48 texture.
         */
        override fun doOperation(requested: RenderRequest): GlTexture = texture
        override fun getEstimatedMemoryConsumptionFactor() = 1f
    }

    /** The end of the chain: keeps the layer combination's texture only if its answer is done. */
    class Sink : RoxGlOperation() {
        override fun doOperation(requested: RenderRequest): GlTexture? {
            // Building the request from the incoming one means the source is asked with the same
            // parameters. The request is recycled once the answer is read.
            val request = CachedRequest.obtain(requested)
            // The result is null when the upstream answer is not done. The incomplete case below
            // depends on that.
            result = requestSourceAsTextureIfDone(request)
            request.recycle()
            return null
        }
        override fun getEstimatedMemoryConsumptionFactor() = 1f
        /**
         * The operator is given only Sink's class, so the test reads the answer from this shared
         * field.
         */
        companion object { var result: GlTexture? = null }
    }

    /**
     * With complete false, each draw flags the layer as incomplete. draws counts the calls to
     * onDrawLayer.
     */
    class TestLayer(handler: StateHandler, private val complete: Boolean) : DrawLayerBase(handler) {
        var draws = 0
        override fun glSetup() = true
        override fun onDrawLayer(requested: RenderRequest) {
            draws++
            if (!complete) flagAsIncomplete()
        }
        override fun setImageRect(imageRect: android.graphics.Rect) = Unit
        override fun isRelativeToCrop() = false
    }

    class TestLayerSettings(handler: StateHandler, private val layer: LayerActions) : AbsLayerSettings() {
        init {
            attachSettings(handler)
        }
        /**
         * Returning the instance passed in lets the test read that layer's draw count after
         * rendering.
         */
        override fun createLayer(): LayerActions = layer
        override fun getLayerName() = "test"
        override fun canBeSelected() = false
    }

    private fun renderWith(complete: Boolean): Pair<TestLayer, GlTexture?> {
        val handler = StateHandler(RuntimeEnvironment.getApplication())
        val layer = TestLayer(handler, complete)
        handler.getStateModel(LayerListSettings::class.java).addLayer(TestLayerSettings(handler, layer))
        // Reset before each render so a result from an earlier call cannot be mistaken for this
        // one's.
        Sink.result = null
        RoxOperator(handler, false).apply {
            setExportOperations(Source::class.java, RoxLayerCombineOperation::class.java, Sink::class.java)
            render(false)
        }
        return layer to Sink.result
    }

    @Test
    fun aLayerIsDrawnIntoTheExportAndItsIncompleteAnswerIsPassedOn() {
        val (drawn, done) = renderWith(complete = true)
        assertEquals(1, drawn.draws)
        assertNotNull(done)

        val (incomplete, notDone) = renderWith(complete = false)
        // The incomplete layer is still drawn once, but Sink receives nothing.
        assertEquals(1, incomplete.draws)
        assertNull(notDone)
    }
}
