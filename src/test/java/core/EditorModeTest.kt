/*
 * Checks EditorMode.supports for every Feature: PESDK supports all but the four video features,
 * VESDK supports every feature, and UNKNOWN supports none.
 */
package core

import org.junit.Assert.assertEquals
import org.junit.Test

class EditorModeTest {

    private val videoFeatures = setOf(Feature.AUDIO, Feature.COMPOSITION, Feature.TRIM, Feature.VIDEO_LIBRARY)

    @Test
    fun eachModeSupportsItsFeaturesOnly() {
        for (feature in Feature.values()) {
            assertEquals("PESDK $feature", feature !in videoFeatures, EditorMode.PESDK.supports(feature))
            assertEquals("VESDK $feature", true, EditorMode.VESDK.supports(feature))
            assertEquals("UNKNOWN $feature", false, EditorMode.UNKNOWN.supports(feature))
        }
    }
}
