package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import ly.img.android.opengl.programs.GlProgram

/**
 * A quad for layers: its position and its texture coordinates are set apart, so a layer can draw a
 * part of its texture, or sample the image below it at the same place.
 */
open class GlLayerRect : GlQuadMesh(FULL_QUAD, true) {
    private val positions = FloatArray(8)
    private val textureCoordinates = UNIT_TEXTURE.copyOf()

    /** Places [rect] inside [relativeTo] (both pixels). */
    fun setShape(rect: RectF, relativeTo: RectF) = setShape(rect, null, relativeTo)

    /** Places [rect] mapped by [matrix] inside [region]. */
    fun setShape(rect: RectF, matrix: Matrix?, region: RectF) {
        corners(rect, matrix).copyInto(positions)
        mapToClipSpace(positions, region)
        updateBuffers(positions, textureCoordinates)
    }

    /** The texture shows [rect] relative to [relativeTo] (the texture covers relativeTo). */
    fun setTextureShape(rect: RectF, relativeTo: RectF) = setTexturePosition(rect, null, relativeTo)

    /** The texture coordinates of [rect] mapped by [matrix], relative to [region]. */
    fun setTexturePosition(rect: RectF, matrix: Matrix?, region: RectF) {
        corners(rect, matrix).copyInto(textureCoordinates)
        mapToTextureSpace(textureCoordinates, region)
        updateBuffers(positions, textureCoordinates)
    }

    fun enable(program: GlProgram) = bindProgram(program)

    fun draw() = drawArrays()

    fun disable() = unbind()
}

/** The layer quad under the name the text-design layer uses. */
typealias TextureParameters = GlLayerRect
