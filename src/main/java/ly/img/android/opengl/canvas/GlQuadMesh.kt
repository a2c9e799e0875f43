package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.programs.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Four vertices drawn as a triangle strip, each `x, y` in clip space and `u, v` texture
 * coordinates, interleaved (16 floats). A constructor array of 8 floats gives positions only, with
 * the texture spanning the quad.
 *
 * Orientation: texture row 0 (`v = 0`) is the top of an image. Texture targets keep that row at
 * clip `y = -1` so that read-back rows come out top-down; the window shows it at `y = 1`.
 */
open class GlQuadMesh @JvmOverloads constructor(vertices: FloatArray = FULL_QUAD, private val isDynamic: Boolean = false) : GlObject() {

    private val data = FloatArray(16)
    private val buffer: FloatBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var vbo = -1
    private var vboDirty = true
    private var boundProgram: GlProgram? = null

    init {
        if (vertices.size >= 16) updateVertices(vertices) else updateBuffers(vertices, UNIT_TEXTURE)
    }

    /** Replaces all 16 interleaved values. */
    fun updateVertices(vertices: FloatArray) {
        System.arraycopy(vertices, 0, data, 0, 16)
        changed()
    }

    /** Replaces positions (8 floats) and texture coordinates (8 floats). */
    fun updateBuffers(positions: FloatArray, textureCoordinates: FloatArray) {
        for (i in 0 until 4) {
            data[i * 4] = positions[i * 2]
            data[i * 4 + 1] = positions[i * 2 + 1]
            data[i * 4 + 2] = textureCoordinates[i * 2]
            data[i * 4 + 3] = textureCoordinates[i * 2 + 1]
        }
        changed()
    }

    fun getVertices(): FloatArray = data.copyOf()

    private fun changed() {
        buffer.position(0)
        buffer.put(data)
        buffer.position(0)
        vboDirty = true
    }

    /** Uses [program] and binds the vertex attributes to it. */
    fun bindProgram(program: GlProgram) {
        program.use()
        bindShape(program)
    }

    /** Binds the vertex attributes to [program] (which must be in use). */
    fun bindShape(program: GlProgram) {
        if (!isDynamic) {
            if (vbo == -1) {
                val ids = IntArray(1)
                GLES20.glGenBuffers(1, ids, 0)
                vbo = ids[0]
                vboDirty = true
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo)
            if (vboDirty) {
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 16 * 4, buffer, GLES20.GL_STATIC_DRAW)
                vboDirty = false
            }
            program.getAttribute(GlProgram.ATTRIBUTE_POSITION).let {
                if (it >= 0) {
                    GLES20.glEnableVertexAttribArray(it)
                    GLES20.glVertexAttribPointer(it, 2, GLES20.GL_FLOAT, false, 16, 0)
                }
            }
            program.getAttribute(GlProgram.ATTRIBUTE_TEXTURE).let {
                if (it >= 0) {
                    GLES20.glEnableVertexAttribArray(it)
                    GLES20.glVertexAttribPointer(it, 2, GLES20.GL_FLOAT, false, 16, 8)
                }
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        } else {
            program.getAttribute(GlProgram.ATTRIBUTE_POSITION).let {
                if (it >= 0) {
                    buffer.position(0)
                    GLES20.glEnableVertexAttribArray(it)
                    GLES20.glVertexAttribPointer(it, 2, GLES20.GL_FLOAT, false, 16, buffer)
                }
            }
            program.getAttribute(GlProgram.ATTRIBUTE_TEXTURE).let {
                if (it >= 0) {
                    buffer.position(2)
                    GLES20.glEnableVertexAttribArray(it)
                    GLES20.glVertexAttribPointer(it, 2, GLES20.GL_FLOAT, false, 16, buffer)
                    buffer.position(0)
                }
            }
        }
        boundProgram = program
    }

    /** Draws the bound quad. */
    fun drawArrays() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun unbind() {
        boundProgram?.let { program ->
            program.getAttribute(GlProgram.ATTRIBUTE_POSITION).let { if (it >= 0) GLES20.glDisableVertexAttribArray(it) }
            program.getAttribute(GlProgram.ATTRIBUTE_TEXTURE).let { if (it >= 0) GLES20.glDisableVertexAttribArray(it) }
        }
        boundProgram = null
    }

    override fun onRelease() {
        if (vbo != -1) {
            GLES20.glDeleteBuffers(1, intArrayOf(vbo), 0)
            vbo = -1
        }
        vboDirty = true
    }

    companion object {
        /** Texture corners in strip order, v = 0 at the image top. */
        @JvmField
        val UNIT_TEXTURE = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)

        /** Full quad for the window: image top at y = 1. */
        @JvmField
        val QUAD_VERTICES = floatArrayOf(
            -1f, 1f, 0f, 0f,
            -1f, -1f, 0f, 1f,
            1f, 1f, 1f, 0f,
            1f, -1f, 1f, 1f,
        )

        /** Full quad for texture targets: image top at y = -1, so rows read back top-down. */
        @JvmField
        val FULL_QUAD = floatArrayOf(
            -1f, -1f, 0f, 0f,
            -1f, 1f, 0f, 1f,
            1f, -1f, 1f, 0f,
            1f, 1f, 1f, 1f,
        )

        /** The usual quad (texture targets). */
        @JvmField
        val DEFAULT = FULL_QUAD

        /** Positions of a vertically mirrored full quad (8 floats, strip order of [UNIT_TEXTURE]). */
        @JvmField
        val FLIPPED_QUAD_VERTICES = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

        /**
         * Maps pixel points (x, y pairs, top-left origin) inside [viewport] to clip space in place,
         * for the current draw target's orientation ([flip]: y up, as on the screen).
         */
        @JvmStatic
        @JvmOverloads
        fun mapToClipSpace(points: FloatArray, viewport: RectF, flip: Boolean = GlViewport.isScreen()) {
            var i = 0
            while (i + 1 < points.size) {
                points[i] = 2f * (points[i] - viewport.left) / viewport.width() - 1f
                val y = 2f * (points[i + 1] - viewport.top) / viewport.height() - 1f
                points[i + 1] = if (flip) -y else y
                i += 2
            }
        }

        /** Maps pixel points inside [area] to texture coordinates (0..1) in place. */
        @JvmStatic
        fun mapToTextureSpace(points: FloatArray, area: RectF) {
            var i = 0
            while (i + 1 < points.size) {
                points[i] = (points[i] - area.left) / area.width()
                points[i + 1] = (points[i + 1] - area.top) / area.height()
                i += 2
            }
        }

        /** The corners of [rect] in strip order (tl, bl, tr, br), mapped by [matrix] if given. */
        @JvmStatic
        fun corners(rect: RectF, matrix: Matrix?): FloatArray {
            val points = floatArrayOf(rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom)
            matrix?.mapPoints(points)
            return points
        }
    }
}
