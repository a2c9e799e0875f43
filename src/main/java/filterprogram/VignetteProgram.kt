/*
 * A shader scales each pixel's colour by a factor easing from 1 to 0.4 over a band 20×radius
 * pixels wide, centred on half the shorter side of u_size. For 1000×800 and radius 5, that band
 * runs from 350 to 450 pixels from the centre.
 */
package filterprogram

import ly.img.android.opengl.programs.GlImageProgram

/** Darkens the image toward the corners; the soft edge is [setRadius] pixels of the view size. */
class VignetteProgram : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
uniform vec2 u_size;
uniform float u_radius;
void main() {
    vec4 c = texture2D(u_image, v_texCoord);
    vec2 p = (v_texCoord - 0.5) * u_size;
    float inner = min(u_size.x, u_size.y) * 0.5 - u_radius * 10.0;
    float shade = 1.0 - 0.6 * smoothstep(inner, inner + u_radius * 20.0, length(p));
    gl_FragColor = vec4(c.rgb * shade, c.a);
}
"""
) {
    /**
     * Kept so each setter resends both sides.
     */
    private var width = 1
    private var height = 1

    fun setRadius(radius: Int) = uniform1f("u_radius", radius.toFloat())

    fun setWidth(width: Int) {
        this.width = width
        uniform2f("u_size", width.toFloat(), height.toFloat())
    }

    fun setHeight(height: Int) {
        this.height = height
        uniform2f("u_size", width.toFloat(), height.toFloat())
    }
}
