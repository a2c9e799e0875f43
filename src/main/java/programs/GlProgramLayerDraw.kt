/*
 * Composites a layer texture against a background texture in one GL pass. setUniformImage and
 * setUniformBackground bind the two textures, setBlendMode picks the blend() branch by name, and
 * setUniformIntensity scales the layer's alpha. The shader un-premultiplies both colours, blends
 * in proportion to the background's alpha, and writes premultiplied output whose alpha comes from
 * the layer alone.
 */
package programs

import android.opengl.GLES20
import app.render.GlTexture
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Draws a layer image (`u_image`) over the image below it (`u_background`, sampled at the same
 * target position) with a blend mode and an intensity.
 */
class GlProgramLayerDraw : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
varying vec2 v_position;
uniform sampler2D u_image;
uniform sampler2D u_background;
uniform float u_intensity;
uniform int u_blendMode;
uniform float u_hasBackground;

vec3 blend(vec3 b, vec3 s) {
    if (u_blendMode == 1) return s * b;
    if (u_blendMode == 2) return 1.0 - (1.0 - s) * (1.0 - b);
    if (u_blendMode == 3) return mix(2.0 * s * b, 1.0 - 2.0 * (1.0 - s) * (1.0 - b), step(0.5, b));
    if (u_blendMode == 4) return min(s, b);
    if (u_blendMode == 5) return max(s, b);
    if (u_blendMode == 6) return 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.001)));
    if (u_blendMode == 7) return mix(2.0 * s * b, 1.0 - 2.0 * (1.0 - s) * (1.0 - b), step(0.5, s));
    if (u_blendMode == 8) return (1.0 - 2.0 * s) * b * b + 2.0 * s * b;
    return s;
}

void main() {
    vec4 src = texture2D(u_image, v_texCoord);
    vec4 dst = texture2D(u_background, v_position) * u_hasBackground;
    vec3 s = src.a > 0.0 ? src.rgb / src.a : vec3(0.0);
    vec3 b = dst.a > 0.0 ? dst.rgb / dst.a : vec3(0.0);
    vec3 mixed = mix(s, blend(b, s), dst.a);
    float a = src.a * u_intensity;
    gl_FragColor = vec4(mixed * a, a);
}
""", """
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
varying vec2 v_position;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
    v_position = a_position.xy * 0.5 + 0.5;
}
"""
) {
    fun setUniformImage(texture: GlTexture) = setInput(texture)

    fun setUniformIntensity(intensity: Float) = uniform1f("u_intensity", intensity)

    /** The blend mode by its constant name (NORMAL, MULTIPLY, SCREEN, OVERLAY, …; SOFT_LIGHT as SOFTLIGHT). */
    fun setBlendMode(mode: Enum<*>) {
        // Underscores are dropped before the lookup, so LIGHTEN gives 5 (max) and SOFT_LIGHT
        // matches SOFTLIGHT at 8; an unknown name gives -1, clamped to 0, which draws the layer
        // colour unblended.
        GLES20.glUniform1i(getUniform("u_blendMode"), BLEND_MODES.indexOf(mode.name.replace("_", "")).coerceAtLeast(0))
    }

    fun setUniformBackground(texture: GlTexture?) {
        if (texture != null) uniformTexture("u_background", texture)
        // With no texture the flag 0 zeroes the sampled background, so dst.a is 0 and mix() keeps
        // the layer colour as it is.
        uniform1f("u_hasBackground", if (texture != null) 1f else 0f)
    }

    companion object {
        /**
         * The index in this list is the number blend() tests, so the order follows the shader, not
         * PlaybackMode's ordinals.
         */
        private val BLEND_MODES = listOf("NORMAL", "MULTIPLY", "SCREEN", "OVERLAY", "DARKEN", "LIGHTEN", "COLORBURN", "HARDLIGHT", "SOFTLIGHT")
    }
}
