package ly.img.android.opengl.programs

import app.render.GlTexture

/** Draws a texture unchanged over a shape (or, with [draw], over the whole target). */
open class GlProgramShapeDraw : GlImageProgram(
    """
precision mediump float;
varying vec2 v_texCoord;
uniform sampler2D u_image;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}
"""
) {
    fun setTexture(texture: GlTexture) = setInput(texture)

    fun setUniformImage(texture: GlTexture) = setInput(texture)

    /** Binds [texture] for the shape that draws next (the shape places the tile). */
    fun drawTile(texture: GlTexture) = setInput(texture)

    /** Draws [texture] over the whole target (between [begin] and [end]). */
    fun draw(texture: GlTexture) {
        setInput(texture)
        drawFullQuad()
    }
}
