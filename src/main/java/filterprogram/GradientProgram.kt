package filterprogram

import android.graphics.Color
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Duotone: the luminance maps from the start (shadow) color to the end (highlight) color; the
 * offset (-1..1) moves that ramp toward one of the colors. The intensity is the amount of the
 * effect, as for the other filters: 0 leaves the input, 1 is the full duotone. [firstColor] and
 * [secondColor] follow GradientFilterModel: first is the highlight color, second the shadow color.
 */
class GradientProgram : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec4 u_startColor;
uniform vec4 u_endColor;
uniform float u_offset;
uniform float u_intensity;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec3 rgb = c.a > 0.0 ? c.rgb / c.a : vec3(0.0);
    float l = clamp(dot(rgb, vec3(0.299, 0.587, 0.114)) + u_offset * 0.5, 0.0, 1.0);
    vec4 tone = mix(u_startColor, u_endColor, l);
    vec3 result = mix(rgb, tone.rgb, u_intensity);
    gl_FragColor = vec4(result * c.a, c.a);
}
"""
) {
    var intensity: Float = 0f
        set(value) { field = value; uniform1f("u_intensity", value) }

    /** The highlight color (end of the ramp). */
    var firstColor: Int = Color.WHITE
        set(value) { field = value; setEndColor(r(value), g(value), b(value), a(value)) }

    /** The shadow color (start of the ramp). */
    var secondColor: Int = Color.BLACK
        set(value) { field = value; setStartColor(r(value), g(value), b(value), a(value)) }

    fun setOffset(offset: Float) = uniform1f("u_offset", offset)

    fun setStartColor(r: Float, g: Float, b: Float, a: Float) = uniform4f("u_startColor", r, g, b, a)

    fun setEndColor(r: Float, g: Float, b: Float, a: Float) = uniform4f("u_endColor", r, g, b, a)

    private fun r(color: Int) = Color.red(color) / 255f
    private fun g(color: Int) = Color.green(color) / 255f
    private fun b(color: Int) = Color.blue(color) / 255f
    private fun a(color: Int) = Color.alpha(color) / 255f
}
