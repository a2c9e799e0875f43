/*
 * Sharpens an image on the GPU in one pass that draws the shader over the whole bound target.
 * setSourceTexture picks the input, setTexelSize and setSharpness set the uniforms the shader
 * reads, and render draws.
 */
package shaders

import app.render.GlTexture
import ly.img.android.opengl.programs.GlImageProgram

/** Unsharp mask: adds the difference to the 4-neighbour average, scaled by the sharpness. */
class GlProgramSharpness : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec2 u_texelSize;
uniform float u_sharpness;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec4 blur = (texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord - vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y))
        + texture2D(u_image, v_texCoord - vec2(0.0, u_texelSize.y))) * 0.25;
    gl_FragColor = vec4(clamp(c.rgb + (c.rgb - blur.rgb) * u_sharpness * 2.0, 0.0, c.a), c.a);
}
"""
) {
    fun setSourceTexture(texture: GlTexture) = setInput(texture)

    /**
     * One texel is (1 / width, 1 / height) of the source. With (0, 0), all four samples equal the
     * pixel itself, so nothing is sharpened.
     */
    fun setTexelSize(x: Float, y: Float) = uniform2f("u_texelSize", x, y)

    /**
     * The output is c + (c - blur) * 2 * sharpness, clamped to [0, alpha]. A channel of 0.6 with a
     * neighbour average of 0.5 and sharpness 0.5 becomes 0.7, and sharpness 0 leaves the image as
     * it is.
     */
    fun setSharpness(sharpness: Float) = uniform1f("u_sharpness", sharpness)

    /** Draws over the whole bound target. */
    fun render() = drawFullQuad()
}
