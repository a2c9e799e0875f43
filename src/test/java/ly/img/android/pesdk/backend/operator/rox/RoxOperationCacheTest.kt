/*
 * Counts how often one RoxOperation runs doOperation. Two preview renders in a row run it once,
 * because the second render gets its answer from the cache. flagAsDirty makes the next render run
 * it again.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.render.GlTexture
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rendering.OperationOutput
import requests.RenderRequest

@RunWith(RobolectricTestRunner::class)
class RoxOperationCacheTest {
    private class Counting : RoxOperation() {
        var runs = 0
        override fun setup() = Unit
        /**
         * Each run returns a new texture and marks the output done. The test then counts runs and
         * leaves the texture unchecked.
         */
        override fun doOperation(requested: RenderRequest, output: OperationOutput) {
            runs++
            output.setTexture(GlTexture())
            output.setDone(true)
        }
        override fun getEstimatedMemoryConsumptionFactor() = 1f
    }

    @Test
    fun theFirstOperationServesAnUnchangedPreviewFromItsCacheUntilDirty() {
        val first = Counting()
        first.render(true)
        first.render(true)
        assertEquals(1, first.runs)

        first.flagAsDirty()
        first.render(true)
        assertEquals(2, first.runs)
    }
}
