package filterprogram

import app.render.GlTexture
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Color lookup filter. The LUT texture holds `lutSize` tiles (one per blue level) of
 * `lutSize x lutSize` pixels (red along x, green along y), laid out in rows; blue levels are
 * interpolated between two tiles. The result is mixed with the input by the intensity.
 */
class LutProgram : GlImageProgram(
    """
precision highp float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform sampler2D u_lut;
uniform vec2 u_lutTextureSize;
uniform float u_lutSize;
uniform float u_lutOffset;
uniform float u_lutScale;
uniform float u_intensity;
vec2 tileOrigin(float index, vec2 tiles) {
    return vec2(mod(index, tiles.x), floor(index / tiles.x));
}
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec3 rgb = c.a > 0.0 ? c.rgb / c.a : vec3(0.0);
    vec2 tiles = max(floor(u_lutTextureSize / u_lutSize), vec2(1.0));
    float b = rgb.b * (u_lutSize - 1.0);
    float b0 = floor(b);
    float b1 = min(b0 + 1.0, u_lutSize - 1.0);
    vec2 inTile = rgb.rg * u_lutScale + u_lutOffset;
    vec3 c0 = texture2D(u_lut, (tileOrigin(b0, tiles) + inTile) / tiles).rgb;
    vec3 c1 = texture2D(u_lut, (tileOrigin(b1, tiles) + inTile) / tiles).rgb;
    vec3 filtered = mix(c0, c1, b - b0);
    gl_FragColor = vec4(mix(rgb, filtered, u_intensity) * c.a, c.a);
}
"""
) {
    var lutTexture: GlTexture? = null
        set(value) {
            field = value
            if (value != null) {
                uniformTexture("u_lut", value)
                uniform2f("u_lutTextureSize", value.width.toFloat(), value.height.toFloat())
            }
        }
    var lutSize: Int = 0
        set(value) { field = value; uniform1f("u_lutSize", value.toFloat()) }
    var lutOffset: Float = 0f
        set(value) { field = value; uniform1f("u_lutOffset", value) }
    var lutScale: Float = 1f
        set(value) { field = value; uniform1f("u_lutScale", value) }
    var intensity: Float = 1f
        set(value) { field = value; uniform1f("u_intensity", value) }
}
