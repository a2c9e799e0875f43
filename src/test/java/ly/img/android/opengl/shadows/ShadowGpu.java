package ly.img.android.opengl.shadows;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GPU behind android.opengl.GLES20 under Robolectric (whose natives return 0):
 * object names come from counters, shaders compile and programs link, frame buffers are complete,
 * and GL_MAX_TEXTURE_SIZE reads 4096. Nothing is drawn: read-back pixels stay blank (zeros).
 * Replaces Robolectric's own ShadowGLES20 (registered in src/test/resources/robolectric.properties).
 */
@Implements(GLES20.class)
public class ShadowGpu {
    /** The maximum texture size this stand-in reports. */
    public static final int MAX_TEXTURE_SIZE = 4096;

    private static final AtomicInteger names = new AtomicInteger(1);

    private static void generate(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) {
            out[offset + i] = names.getAndIncrement();
        }
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        generate(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        generate(n, framebuffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        generate(n, buffers, offset);
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        generate(n, renderbuffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return names.getAndIncrement();
    }

    @Implementation
    protected static int glCreateProgram() {
        return names.getAndIncrement();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        params[offset] = pname == GLES20.GL_MAX_TEXTURE_SIZE ? MAX_TEXTURE_SIZE : 0;
    }
}
