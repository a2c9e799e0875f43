package ly.img.android.opengl.shadows;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GPU behind android.opengl.GLES20 under Robolectric (whose natives return 0):
 * object names come from counters, shaders compile and programs link, frame buffers are complete,
 * and GL_MAX_TEXTURE_SIZE reads 4096. Nothing is drawn: read-back pixels stay blank (zeros), or
 * all read {@link #readPixelColor} when a test sets it.
 * For tests it records the last value of each uniform (by name, see {@link #uniform}) and each draw
 * call with its target frame buffer and bound textures (see {@link #draws}), and the size of each
 * storage upload through glTexImage2D (see {@link #uploads}).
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

    /** The colour (ARGB) glReadPixels gives at every pixel; blank unless a test sets it. */
    public static volatile int readPixelColor = 0;

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, java.nio.Buffer pixels) {
        java.nio.ByteBuffer bytes = (java.nio.ByteBuffer) pixels;
        int c = readPixelColor;
        for (int i = 0; i < width * height * 4; i += 4) {
            bytes.put(i, (byte) (c >> 16)).put(i + 1, (byte) (c >> 8)).put(i + 2, (byte) c).put(i + 3, (byte) (c >>> 24));
        }
    }
    /** One glDrawArrays call: the bound frame buffer and the 2D textures bound on units 0..7. */
    public static final class Draw {
        public final int framebuffer;
        public final int[] textures;
        /**
         * The clip-space corners (x, y pairs) of the quad given from client memory, or null when
         * the drawn positions come from a buffer object (or none were given since the records
         * were cleared).
         */
        public final float[] positions;

        Draw(int framebuffer, int[] textures, float[] positions) {
            this.framebuffer = framebuffer;
            this.textures = textures;
            this.positions = positions;
        }

        public boolean uses(int texture) {
            for (int t : textures) {
                if (t == texture) return true;
            }
            return false;
        }
    }

    private static final Map<Integer, String> uniformNames = new ConcurrentHashMap<>();
    private static final Map<String, float[]> uniformValues = new ConcurrentHashMap<>();
    private static final List<Draw> drawLog = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> uploadLog = Collections.synchronizedList(new ArrayList<>());
    private static final int[] boundTextures = new int[8];
    private static volatile int activeUnit = 0;
    private static volatile int boundFramebuffer = 0;
    private static volatile float[] clientPositions = null;

    /** The last value written to a uniform called {@code name} (any program), or null. */
    public static float[] uniform(String name) {
        return uniformValues.get(name);
    }

    /** The draw calls since the last {@link #clearRecords()}. */
    public static List<Draw> draws() {
        synchronized (drawLog) {
            return new ArrayList<>(drawLog);
        }
    }

    /** The glTexImage2D uploads ("widthxheight") since the last {@link #clearRecords()}. */
    public static List<String> uploads() {
        synchronized (uploadLog) {
            return new ArrayList<>(uploadLog);
        }
    }

    /** Forgets recorded uniform values, draws and uploads (locations stay known). */
    public static void clearRecords() {
        uniformValues.clear();
        drawLog.clear();
        uploadLog.clear();
        clientPositions = null;
    }

    private static void record(int location, float... values) {
        String name = uniformNames.get(location);
        if (name != null) uniformValues.put(name, values);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        int location = names.getAndIncrement();
        uniformNames.put(location, name);
        return location;
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        record(location, x);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y) {
        record(location, x, y);
    }

    @Implementation
    protected static void glUniform4f(int location, float x, float y, float z, float w) {
        record(location, x, y, z, w);
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        record(location, x);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        float[] copy = new float[16 * count];
        System.arraycopy(value, offset, copy, 0, copy.length);
        record(location, copy);
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        activeUnit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        if (activeUnit >= 0 && activeUnit < boundTextures.length) boundTextures[activeUnit] = texture;
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        boundFramebuffer = framebuffer;
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, java.nio.Buffer pixels) {
        uploadLog.add(width + "x" + height);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawLog.add(new Draw(boundFramebuffer, boundTextures.clone(), clientPositions));
    }

    /**
     * Keeps the positions of an interleaved (x, y, u, v) quad given from client memory: the
     * pointer that starts at the buffer's first float is the position attribute.
     */
    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, java.nio.Buffer ptr) {
        if (ptr instanceof java.nio.FloatBuffer && ptr.position() == 0 && size == 2 && stride == 16) {
            java.nio.FloatBuffer floats = (java.nio.FloatBuffer) ptr;
            float[] positions = new float[8];
            for (int corner = 0; corner < 4 && corner * 4 + 1 < floats.limit(); corner++) {
                positions[corner * 2] = floats.get(corner * 4);
                positions[corner * 2 + 1] = floats.get(corner * 4 + 1);
            }
            clientPositions = positions;
        }
    }

    /** A pointer into a buffer object: the quad is not in client memory, its positions unknown. */
    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
        if (offset == 0) clientPositions = null;
    }
}
