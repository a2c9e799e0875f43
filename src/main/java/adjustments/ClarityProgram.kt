/*
 * Runs one fragment shader that sharpens local contrast and then applies a color matrix; each
 * setter uploads its value to the matching uniform, as in AdjustProgram.
 */
package adjustments

import android.graphics.ColorMatrix
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Clarity: boosts local (mid-tone) contrast against a 9-tap neighbourhood blur, then applies a
 * color matrix (the saturation/contrast compensation).
 */
class ClarityProgram : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec2 u_texelSize;
uniform float u_clarity;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec3 blur = vec3(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            blur += texture2D(u_image, v_texCoord + vec2(float(x), float(y)) * u_texelSize * 4.0).rgb;
        }
    }
    blur /= 9.0;
    vec3 rgb = c.a > 0.0 ? c.rgb / c.a : vec3(0.0);
    float l = dot(rgb, vec3(0.299, 0.587, 0.114));
    float midtones = 1.0 - abs(l * 2.0 - 1.0);
    rgb = clamp(rgb + (c.rgb - blur) * u_clarity * midtones, 0.0, 1.0);
    vec4 s = clamp(vec4(rgb, c.a) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
    gl_FragColor = vec4(s.rgb * c.a, c.a);
}
"""
) {
    /**
     * Scales the pixel-minus-blur difference, weighted by 1 − |2l − 1|: luminance 0.5 gets the
     * full amount, and 0 or 1 gets none.
     */
    var clarity = 0f
        set(value) { field = value; uniform1f("u_clarity", value) }
    var colorMatrix: ColorMatrix = ColorMatrix()
        set(value) { field = value; uniformColorMatrix(value) }

    /**
     * The 3×3 blur samples sit 4 texels apart, so the blur spans ±4 times this size around each
     * pixel.
     */
    fun setTexelSize(x: Float, y: Float) = uniform2f("u_texelSize", x, y)
}
