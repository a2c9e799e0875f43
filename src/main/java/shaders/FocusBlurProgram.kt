package shaders

import android.graphics.RectF
import ly.img.android.opengl.programs.GlImageProgram

/**
 * One pass of a separable focus blur: each pixel is blurred along [setDirection] with a radius of
 * [blurRadius] scaled by the focus mask of the mode (0 = sharp, 1 = full blur). Drawing it once
 * horizontally and once vertically gives the focus effect. Positions (center, radii) are in the
 * space of the area set by [setRect], e.g. image pixels.
 */
abstract class FocusBlurProgram(maskFunction: String) : GlImageProgram(
    """
precision highp float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec4 u_rect;
uniform vec2 u_direction;
uniform float u_blurRadius;
uniform vec2 u_center;
uniform float u_innerRadius;
uniform float u_outerRadius;
uniform float u_angle;
$maskFunction
void main() {
    vec2 p = u_rect.xy + v_texCoord * u_rect.zw;
    float radius = u_blurRadius * clamp(focusMask(p), 0.0, 1.0);
    if (radius < 0.5) {
        gl_FragColor = texture2D(u_image, v_texCoord);
        return;
    }
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -6; i <= 6; i++) {
        float t = float(i) / 6.0;
        float w = exp(-2.0 * t * t);
        sum += texture2D(u_image, v_texCoord + u_direction * radius * t) * w;
        total += w;
    }
    gl_FragColor = sum / total;
}
"""
) {
    /** The blur radius in output pixels where the mask is 1. */
    var blurRadius: Float = 0f
        set(value) { field = value; uniform1f("u_blurRadius", value) }

    /** The focus angle in radians (linear and mirrored modes). */
    var angle: Float = 0f
        set(value) { field = value; uniform1f("u_angle", value) }

    /** The area the output shows, in the space of the focus values. */
    fun setRect(rect: RectF) = uniform4f("u_rect", rect.left, rect.top, rect.width(), rect.height())

    /** One output pixel along the pass direction, in texture coordinates, e.g. (1 / width, 0). */
    fun setDirection(x: Float, y: Float) = uniform2f("u_direction", x, y)

    fun setCenter(x: Float, y: Float) = uniform2f("u_center", x, y)

    /** Sharp up to [inner], fully blurred from [outer] on. */
    fun setRadii(inner: Float, outer: Float) {
        uniform1f("u_innerRadius", inner)
        uniform1f("u_outerRadius", outer)
    }
}

/** Sharp inside a circle around the center. */
class RadialBlurProgram : FocusBlurProgram(
    """
float focusMask(vec2 p) {
    return smoothstep(u_innerRadius, u_outerRadius, distance(p, u_center));
}
"""
)

/** Sharp on one side of the line through the center at the angle, blurred on the other. */
class LinearBlurProgram : FocusBlurProgram(
    """
float focusMask(vec2 p) {
    vec2 normal = vec2(-sin(u_angle), cos(u_angle));
    return smoothstep(u_innerRadius, u_outerRadius, dot(p - u_center, normal));
}
"""
)

/** Sharp in a band around the line through the center, blurred on both sides. */
class MirroredBlurProgram : FocusBlurProgram(
    """
float focusMask(vec2 p) {
    vec2 normal = vec2(-sin(u_angle), cos(u_angle));
    return smoothstep(u_innerRadius, u_outerRadius, abs(dot(p - u_center, normal)));
}
"""
)

/** The whole image blurred evenly. */
class GaussianBlurProgram : FocusBlurProgram(
    """
float focusMask(vec2 p) {
    return 1.0;
}
"""
)
