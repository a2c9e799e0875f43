package ly.img.android.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import app.render.GlTexture
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlQuadMesh

/**
 * A GLSL program. It compiles and links on first [use] (on the GL thread) and again after the
 * context was lost. Every vertex shader takes `a_position` and `a_texCoord`; images are sampled
 * from `u_image`. A fragment shader may switch to external (camera/video) textures, see
 * [setExternalTexture].
 */
abstract class GlProgram(private val vertexShader: String, private val fragmentShader: String) : GlObject() {

    class ShaderException(message: String) : RuntimeException(message)

    private var handle = 0
    private var external = false
    private val locations = HashMap<String, Int>()
    private val textureUnits = HashMap<String, Int>()
    private var pendingDraw = false
    private var ownQuad: GlQuadMesh? = null

    val isExternalTexture get() = external

    /** Samples `u_image` from an external (camera/video) texture instead of a 2D one. */
    fun setExternalTexture(external: Boolean) {
        if (this.external != external) {
            this.external = external
            onRelease()
        }
    }

    fun applyExternalTexture(external: Boolean) = setExternalTexture(external)

    /** Compiles and links if needed, makes the program current and resets the texture units. */
    fun use() {
        if (handle == 0) handle = link()
        GLES20.glUseProgram(handle)
    }

    /** Starts a pass over the whole target: set the uniforms, then [end] draws. */
    open fun begin() {
        use()
        pendingDraw = true
    }

    /** Draws the pass started by [begin] (unless it was drawn already). */
    open fun end() {
        if (pendingDraw) drawFullQuad()
    }

    /** Draws the program over the whole draw target with its own quad. */
    protected fun drawFullQuad() {
        pendingDraw = false
        val quad = ownQuad ?: GlQuadMesh(GlQuadMesh.FULL_QUAD, false).also { ownQuad = it }
        quad.bindShape(this)
        quad.drawArrays()
        quad.unbind()
    }

    private fun link(): Int {
        val fragment = if (external) {
            "#extension GL_OES_EGL_image_external : require\n" +
                fragmentShader.replace("sampler2D u_image", "samplerExternalOES u_image")
        } else fragmentShader
        val vs = compile(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fs = compile(GLES20.GL_FRAGMENT_SHADER, fragment)
        val program = GLES20.glCreateProgram()
        if (program == 0) throw ShaderException("glCreateProgram failed in ${javaClass.simpleName}")
        GLES20.glAttachShader(program, vs)
        GLES20.glAttachShader(program, fs)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        GLES20.glDeleteShader(vs)
        GLES20.glDeleteShader(fs)
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw ShaderException("link of ${javaClass.simpleName} failed: $log")
        }
        locations.clear()
        return program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) throw ShaderException("glCreateShader failed in ${javaClass.simpleName}")
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw ShaderException("compile of ${javaClass.simpleName} failed: $log\n$source")
        }
        return shader
    }

    /** Location of a vertex attribute, -1 if the shader has none. */
    fun getAttribute(name: String): Int {
        if (handle == 0) use()
        return locations.getOrPut("a:$name") { GLES20.glGetAttribLocation(handle, name) }
    }

    fun getUniform(name: String): Int {
        if (handle == 0) use()
        return locations.getOrPut("u:$name") { GLES20.glGetUniformLocation(handle, name) }
    }

    protected fun uniform1f(name: String, value: Float) = GLES20.glUniform1f(getUniform(name), value)

    protected fun uniform2f(name: String, x: Float, y: Float) = GLES20.glUniform2f(getUniform(name), x, y)

    protected fun uniform4f(name: String, x: Float, y: Float, z: Float, w: Float) =
        GLES20.glUniform4f(getUniform(name), x, y, z, w)

    /** Binds [texture] to the unit of sampler [name] (each sampler keeps its own unit). */
    protected fun uniformTexture(name: String, texture: GlTexture) {
        val unit = texture.bindToUnit(textureUnits.getOrPut(name) { textureUnits.size })
        GLES20.glUniform1i(getUniform(name), unit)
    }

    /**
     * A ColorMatrix (4x5, offsets in 0..255) as `u_colorMatrix` (mat4) and `u_colorOffset` (vec4,
     * 0..1), for `color * M + offset` in the shader.
     */
    protected fun uniformColorMatrix(matrix: ColorMatrix) {
        val m = matrix.array
        val mat = FloatArray(16)
        // `color * M` in GLSL: column j of M gives output channel j.
        for (out in 0 until 4) for (inp in 0 until 4) mat[out * 4 + inp] = m[out * 5 + inp]
        GLES20.glUniformMatrix4fv(getUniform("u_colorMatrix"), 1, false, mat, 0)
        uniform4f("u_colorOffset", m[4] / 255f, m[9] / 255f, m[14] / 255f, m[19] / 255f)
    }

    override fun onRelease() {
        if (handle != 0) GLES20.glDeleteProgram(handle)
        handle = 0
        locations.clear()
    }

    companion object {
        const val ATTRIBUTE_POSITION = "a_position"
        const val ATTRIBUTE_TEXTURE = "a_texCoord"

        /** Passes the position through and the texture coordinate on as `v_texCoord`. */
        const val VERTEX_SHADER = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
}
"""
    }
}

/**
 * A program drawing one input image (`u_image`) over a quad. Uniforms are set after [use]; the
 * input texture is remembered and bound when the shape is drawn by [GlProgram] users.
 */
abstract class GlImageProgram(fragmentShader: String, vertexShader: String = VERTEX_SHADER) : GlProgram(vertexShader, fragmentShader) {
    /** The image to draw; binding happens in [setInput] (program in use) or [applyInput]. */
    var inputTexture: GlTexture? = null
        set(value) {
            field = value
            if (value != null) applyInput()
        }

    fun setInput(texture: GlTexture) {
        inputTexture = texture
    }

    protected fun applyInput() {
        inputTexture?.let {
            setExternalTexture(it.isExternalTexture)
            use()
            uniformTexture("u_image", it)
            onInputBound(it)
        }
    }

    /** Sets the uniforms of the program that follow the input (after use()). */
    protected open fun onInputBound(texture: GlTexture) = Unit
}
