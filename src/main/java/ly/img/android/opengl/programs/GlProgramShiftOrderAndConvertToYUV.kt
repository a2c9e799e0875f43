package ly.img.android.opengl.programs

import app.render.GlTexture

/**
 * Converts a tile to JPEG's YCbCr (BT.601 full range) for the native encoder. The target is bound
 * with width and height swapped, so the tile is written transposed: target x runs along the source
 * rows, and the encoder reads it back in swapped order.
 */
class GlProgramShiftOrderAndConvertToYUV : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
void main() {
    vec4 c = texture2D(u_image, v_texCoord.yx);
    vec3 rgb = c.a > 0.0 ? c.rgb / c.a : vec3(0.0);
    float y = dot(rgb, vec3(0.299, 0.587, 0.114));
    float cb = 0.5 + dot(rgb, vec3(-0.168736, -0.331264, 0.5));
    float cr = 0.5 + dot(rgb, vec3(0.5, -0.418688, -0.081312));
    gl_FragColor = vec4(y, cb, cr, 1.0);
}
"""
) {
    /** Draws [texture] converted over the whole bound target. */
    fun drawTile(texture: GlTexture) {
        setInput(texture)
        drawFullQuad()
    }
}
