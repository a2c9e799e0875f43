package programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import app.render.GlTexture
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Draws a sticker texture through a color matrix; pixels inside the frame rect (center and scale
 * in 0..1 of the target, corrected by the target's aspect ratio) get the frame color behind them.
 */
class StickerProgram : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
varying vec2 v_position;
uniform sampler2D u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
uniform vec4 u_frameColor;
uniform vec4 u_rect;
uniform float u_ratio;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec3 rgb = c.a > 0.0 ? c.rgb / c.a : vec3(0.0);
    vec4 color = clamp(vec4(rgb, c.a) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
    vec2 d = abs(v_position - u_rect.xy) * vec2(u_ratio, 1.0);
    float inFrame = step(d.x, u_rect.z * u_ratio * 0.5) * step(d.y, u_rect.w * 0.5) * u_frameColor.a;
    vec4 src = vec4(color.rgb * color.a, color.a);
    vec4 frame = vec4(u_frameColor.rgb * inFrame, inFrame);
    gl_FragColor = src + frame * (1.0 - src.a);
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
    private var blending = false

    /** With blending the sticker is drawn over the target (premultiplied alpha). */
    fun setBlendingEnabled(enabled: Boolean) {
        blending = enabled
    }

    fun setUniformImage(texture: GlTexture) {
        setInput(texture)
        if (blending) {
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        } else {
            GLES20.glDisable(GLES20.GL_BLEND)
        }
    }

    fun setUniformColorMatrix(matrix: ColorMatrix?) = uniformColorMatrix(matrix ?: ColorMatrix())

    fun setUniformFrameColor(color: FloatArray) = uniform4f("u_frameColor", color[0], color[1], color[2], color[3])

    fun setUniformRatio(ratio: Float) = uniform1f("u_ratio", ratio)

    fun setUniformRect(x: Float, y: Float, scaleX: Float, scaleY: Float) = uniform4f("u_rect", x, y, scaleX, scaleY)
}
