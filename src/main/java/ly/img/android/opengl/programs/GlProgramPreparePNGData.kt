package ly.img.android.opengl.programs

/**
 * Makes rendered (premultiplied) pixels ready for a PNG bitmap: colors are divided by alpha, so
 * the read-back bytes are straight RGBA.
 */
class GlProgramPreparePNGData : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    gl_FragColor = c.a > 0.0 ? vec4(c.rgb / c.a, c.a) : vec4(0.0);
}
"""
) {
    /** Starts the pass (program in use). */
    fun prepare() = begin()

    /** Draws the input over the whole bound target. */
    fun execute() = drawFullQuad()
}
