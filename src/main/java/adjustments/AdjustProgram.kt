/*
 * Runs one fragment shader that un-premultiplies each pixel, applies the adjustments in a fixed
 * order and multiplies alpha back in. Each setter stores its value and uploads it to the matching
 * uniform.
 */
package adjustments

import android.graphics.ColorMatrix
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Color adjustments in one pass: color matrix (exposure, saturation, contrast, brightness), then
 * black and white point, shadows and highlights (by luminance), temperature and gamma. Values are
 * the settings' ranges (-1..1, gamma around 1). Set them between begin() and end().
 */
class AdjustProgram : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
uniform float u_blacks;
uniform float u_whites;
uniform float u_shadow;
uniform float u_highlight;
uniform float u_temperature;
uniform float u_gamma;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec4 s = vec4(c.a > 0.0 ? c.rgb / c.a : vec3(0.0), c.a);
    s = clamp(s * u_colorMatrix + u_colorOffset, 0.0, 1.0);
    float black = -0.25 * u_blacks;
    float white = 1.0 - 0.25 * u_whites;
    vec3 rgb = clamp((s.rgb - black) / (white - black), 0.0, 1.0);
    float l = dot(rgb, vec3(0.299, 0.587, 0.114));
    rgb += 0.5 * u_shadow * (1.0 - smoothstep(0.0, 0.5, l)) * (1.0 - rgb);
    rgb += 0.5 * u_highlight * smoothstep(0.5, 1.0, l) * rgb;
    rgb += vec3(0.1, 0.0, -0.1) * u_temperature;
    rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.01)));
    gl_FragColor = vec4(rgb * s.a, s.a);
}
"""
) {
    /**
     * Moves the black point to -0.25 × blacks, so blacks 1 maps input 0 to 0.25 / 1.25 = 0.2,
     * lifting the darks.
     */
    var blacks = 0f
        set(value) { field = value; uniform1f("u_blacks", value) }
    /**
     * Moves the white point to 1 − 0.25 × whites, so whites 1 maps input 0.75 to full white.
     */
    var whites = 0f
        set(value) { field = value; uniform1f("u_whites", value) }
    var temperature = 0f
        set(value) { field = value; uniform1f("u_temperature", value) }
    /**
     * The shader raises to 1 / max(gamma, 0.01), so gamma 2 gives a 0.5 power that brightens
     * mid-tones, and 0 or less is held at 0.01.
     */
    var gamma = 1f
        set(value) { field = value; uniform1f("u_gamma", value) }
    var shadow = 0f
        set(value) { field = value; uniform1f("u_shadow", value) }
    var highlight = 0f
        set(value) { field = value; uniform1f("u_highlight", value) }
    var colorMatrix: ColorMatrix = ColorMatrix()
        set(value) { field = value; uniformColorMatrix(value) }
}
