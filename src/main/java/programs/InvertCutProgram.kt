package programs

import ly.img.android.opengl.programs.GlProgram

/**
 * Fills the shape with a color except where the texture coordinates lie inside 0..1: the sticker
 * area (given as texture position) is cut out of a colored area.
 */
class InvertCutProgram : GlProgram(
    VERTEX_SHADER, """
precision mediump float;
varying vec2 v_texCoord;
uniform vec4 u_color;
void main() {
    vec2 inside = step(vec2(0.0), v_texCoord) * step(v_texCoord, vec2(1.0));
    float a = u_color.a * (1.0 - inside.x * inside.y);
    gl_FragColor = vec4(u_color.rgb * a, a);
}
"""
) {
    fun setUniformColor(r: Float, g: Float, b: Float, a: Float) = uniform4f("u_color", r, g, b, a)
}
