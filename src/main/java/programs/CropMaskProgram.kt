package programs

import android.graphics.Color
import android.graphics.RectF
import ly.img.android.opengl.programs.GlImageProgram

/**
 * Draws the image and covers everything outside a circle (center and radius in the space of the
 * requested rect) with the mask color; the edge is smoothed over one pixel.
 */
class CropMaskProgram : GlImageProgram(
    """
precision highp float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec4 u_rect;
uniform vec2 u_textureSize;
uniform vec2 u_center;
uniform float u_radius;
uniform float u_opacity;
uniform vec4 u_maskColor;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec2 p = u_rect.xy + v_texCoord * u_rect.zw;
    float pixel = u_rect.z / u_textureSize.x;
    float outside = smoothstep(u_radius - pixel, u_radius, distance(p, u_center)) * u_opacity;
    vec4 mask = vec4(u_maskColor.rgb * u_maskColor.a, u_maskColor.a);
    gl_FragColor = mix(c, mask, outside);
}
"""
) {
    /** The handle of the input texture (kept for callers that check what is drawn). */
    var textureId: Int = -1

    var cropMaskColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            uniform4f("u_maskColor", Color.red(value) / 255f, Color.green(value) / 255f, Color.blue(value) / 255f, Color.alpha(value) / 255f)
        }

    var radius: Float = 0f
        set(value) {
            field = value
            uniform1f("u_radius", value)
        }

    var opacity: Float = 1f
        set(value) {
            field = value
            uniform1f("u_opacity", value)
        }

    /** [rect]: the area the output shows; [imageRect] and the size give the pixel scale. */
    @Suppress("UNUSED_PARAMETER")
    fun setRect(rect: RectF, imageRect: RectF, width: Int, height: Int) {
        uniform4f("u_rect", rect.left, rect.top, rect.width(), rect.height())
        setTextureSize(width, height)
    }

    fun setTextureSize(width: Int, height: Int) = uniform2f("u_textureSize", width.toFloat(), height.toFloat())

    fun setCenter(x: Float, y: Float) = uniform2f("u_center", x, y)
}
