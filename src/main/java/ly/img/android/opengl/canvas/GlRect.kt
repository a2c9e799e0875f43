package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import app.geometry.MultiRect
import ly.img.android.opengl.programs.GlProgram

/**
 * A quad placed in pixel space: [setShape] maps a rect of the draw target (or of a chunk of it) to
 * clip space; the drawn texture spans the rect. Use with `enable(program) … draw() … disable()`, or
 * `program = p; begin(); end()`.
 */
open class GlRect : GlQuadMesh {
    constructor() : super(FULL_QUAD, true)
    constructor(vertices: FloatArray, isDynamic: Boolean) : super(vertices, isDynamic)
    constructor(positions: FloatArray, textureCoordinates: FloatArray, isDynamic: Boolean) : super(positions, isDynamic) {
        updateBuffers(positions, textureCoordinates)
    }

    /** The program used by [begin]/[prepare]. */
    var program: GlProgram? = null

    /**
     * Places [rect] (pixels) in the target. With [chunkRect] the target shows that area (a tile of
     * a larger image, so a texture target with rows top-down, whatever target is bound while the
     * shape is set: callers set it before they start recording); otherwise it is the current
     * viewport.
     */
    @JvmOverloads
    fun setShape(rect: RectF, chunkRect: RectF? = null) {
        val area = chunkRect ?: GlViewport.get().let { RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
        val positions = corners(rect, null)
        if (chunkRect != null) mapToClipSpace(positions, area, false) else mapToClipSpace(positions, area)
        updateBuffers(positions, UNIT_TEXTURE)
    }

    /**
     * Places the image [region] (model space) transformed by [matrix] inside [viewport] (the
     * output area in transformed space); the texture spans the region.
     */
    fun drawRect(region: MultiRect, matrix: Matrix?, viewport: RectF) {
        val positions = corners(region, matrix)
        mapToClipSpace(positions, viewport)
        updateBuffers(positions, UNIT_TEXTURE)
    }

    /** Places the tile [rect] of the whole [area] (e.g. the crop rect), mapped by [matrix] if given. */
    fun drawTile(rect: RectF, matrix: Matrix?, area: RectF) {
        val positions = corners(rect, matrix)
        mapToClipSpace(positions, area)
        updateBuffers(positions, UNIT_TEXTURE)
    }

    fun enable(program: GlProgram) {
        this.program = program
        bindProgram(program)
    }

    fun draw() = drawArrays()

    fun disable() = unbind()

    /** Uses [program]; set its uniforms (textures) before [begin]. */
    fun beginUseProgram(program: GlProgram) {
        this.program = program
        program.use()
    }

    /** Binds the quad to [program] and draws it. */
    fun begin() {
        val p = program ?: throw IllegalStateException("GlRect has no program")
        bindShape(p)
        drawArrays()
    }

    fun end() = unbind()

    /** Draws with [program]: binds and draws the quad. */
    fun prepare() {
        val p = program ?: throw IllegalStateException("GlRect has no program")
        bindProgram(p)
        drawArrays()
    }

    fun release() = unbind()
}

/** Another name of [GlRect] (a quad to draw a program with). */
typealias GlCanvas = GlRect
