package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.geometry.MultiRect;
import app.render.GlTexture;
import ly.img.android.opengl.canvas.GlRect;
import ly.img.android.opengl.canvas.GlViewport;
import ly.img.android.opengl.programs.GlProgramShapeDraw;

/**
 * A texture with a frame buffer: draws go into it between {@code begin/finish} (same as
 * {@code startRecord/stopRecord}, {@code bind/unbind}), which bind the frame buffer with a viewport
 * of the texture size. The size is kept in Java fields; storage is (re)allocated on the next bind.
 * Rows are stored top-down (see GlQuadMesh), so {@link #readPixels()} gives the image row by row.
 */
public class GlFrameBufferTexture extends GlTexture {
    private int framebufferHandle = -1;
    private int allocatedWidth = -1;
    private int allocatedHeight = -1;
    private GlViewport.State previousTarget = null;
    private GlRect drawShape = null;
    private GlProgramShapeDraw drawProgram = null;
    private PixelReader pixelReader = null;

    public GlFrameBufferTexture() {
        super(GLES20.GL_TEXTURE_2D);
    }

    public GlFrameBufferTexture(int width, int height) {
        this();
        setSize(width, height);
    }

    public void setSize(GlTexture texture) {
        setSize(texture.getWidth(), texture.getHeight());
    }

    /** Same as setSize(width, height). */
    public void setImageSize(int width, int height) {
        setSize(width, height);
    }

    /** Takes the size of the texture drawn into this one. */
    public void setSource(GlTexture texture) {
        setSize(texture);
    }

    public void attachInput(GlTexture texture) {
        setSize(texture);
    }

    /** For ping-pong drawing: takes size and parameters of the buffer drawn before. */
    public void chainFrom(GlFrameBufferTexture other) {
        setTextureParameters(other.minFilter, other.magFilter, other.wrapMode);
        setSize(other.getWidth(), other.getHeight());
    }

    /** Minification filter (same as setFilter). */
    public void setParameter(int minFilter) {
        setFilter(minFilter);
    }

    public int getFramebufferId() {
        return framebufferHandle;
    }

    private void allocate() {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        prepareTexture();
        if (allocatedWidth != w || allocatedHeight != h) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            allocatedWidth = w;
            allocatedHeight = h;
        }
        if (framebufferHandle == -1) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferHandle = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferHandle);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureHandle, 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw new IllegalStateException("Frame buffer incomplete: 0x" + Integer.toHexString(status));
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GlViewport.get().framebuffer);
        }
    }

    @Override
    public boolean uploadTexture() {
        allocate();
        finishUpload();
        return true;
    }

    @Override
    protected boolean needsUpload() {
        return textureHandle == -1 || allocatedWidth != Math.max(1, width) || allocatedHeight != Math.max(1, height);
    }

    /** Binds the frame buffer as draw target; with {@code clear} it is filled with {@code color}. */
    public void begin(boolean clear, int color) {
        allocate();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlViewport.State previous = GlViewport.bind(framebufferHandle, allocatedWidth, allocatedHeight);
        if (previousTarget == null) {
            previousTarget = previous;
        }
        if (clear) {
            GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    /** Ends drawing into this texture and restores the previous target. */
    public void finish() {
        if (previousTarget != null) {
            GlViewport.restore(previousTarget);
            previousTarget = null;
        }
        finishUpload();
    }

    public void startRecord(boolean clear, int color) {
        begin(clear, color);
    }

    public void stopRecord() {
        finish();
    }

    public void bind(boolean clear, int color) {
        begin(clear, color);
    }

    public void bind() {
        begin(false, 0);
    }

    public void unbind() {
        finish();
    }

    /** Makes this the draw target without restoring anything later (ping-pong chains). */
    public void setActive() {
        setActive(false);
    }

    public void setActive(boolean clear) {
        begin(clear, 0);
        previousTarget = null;
    }

    private GlProgramShapeDraw program() {
        if (drawShape == null) {
            drawShape = new GlRect();
            drawProgram = new GlProgramShapeDraw();
        }
        return drawProgram;
    }

    /**
     * Fills this texture with the part {@code region} (pixels of a {@code width x height} source) of
     * {@code texture}.
     */
    public void copyFrom(GlTexture texture, MultiRect region, int width, int height) {
        GlProgramShapeDraw program = program();
        RectF source = new RectF(0, 0, width, height);
        begin(true, 0);
        try {
            // The whole target shows `region`: the source lies around it.
            drawShape.drawTile(source, null, region);
            drawShape.enable(program);
            program.setTexture(texture);
            drawShape.draw();
            drawShape.disable();
        } finally {
            finish();
        }
    }

    /** Draws {@code texture} into {@code rect} (pixels of this texture) over a background color. */
    public void drawTexture(GlTexture texture, MultiRect rect, int backgroundColor) {
        GlProgramShapeDraw program = program();
        begin(true, backgroundColor);
        try {
            drawShape.drawTile(rect, null, new RectF(0, 0, Math.max(1, width), Math.max(1, height)));
            drawShape.enable(program);
            program.setTexture(texture);
            drawShape.draw();
            drawShape.disable();
        } finally {
            finish();
        }
    }

    /** Resizes to {@code width x height} and draws {@code texture} over all of it. */
    public void drawTexture(GlTexture texture, int width, int height) {
        setSize(width, height);
        MultiRect all = MultiRect.obtain();
        all.set(0, 0, width, height);
        drawTexture(texture, all, Color.TRANSPARENT);
        all.releaseToPool();
    }

    /** Reads the content (width x height RGBA bytes) into a reusable buffer. */
    public PixelReader getPixelReader() {
        if (pixelReader == null) {
            pixelReader = new PixelReader();
        }
        return pixelReader;
    }

    /** Reads the whole texture; {@code readPixels().pixels()} gives ARGB ints, row by row. */
    public PixelReader readPixels() {
        PixelReader reader = getPixelReader();
        begin(false, 0);
        try {
            reader.read(Math.max(1, width), Math.max(1, height));
        } finally {
            finish();
        }
        return reader;
    }

    public Bitmap toBitmap() {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        int[] pixels = readPixels().pixels();
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onRelease() {
        if (framebufferHandle != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferHandle}, 0);
            framebufferHandle = -1;
        }
        allocatedWidth = -1;
        allocatedHeight = -1;
        previousTarget = null;
        super.onRelease();
    }

    /** Pixels read from the bound frame buffer (glReadPixels, RGBA bytes). */
    public static class PixelReader {
        private ByteBuffer buffer;
        private int width;
        private int height;

        /** Reads {@code width x height} pixels of the bound frame buffer from its origin. */
        public ByteBuffer read(int width, int height) {
            int size = width * height * 4;
            if (buffer == null || buffer.capacity() < size) {
                buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            }
            buffer.clear();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            buffer.rewind();
            this.width = width;
            this.height = height;
            return buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        /** The read pixels as ARGB ints (for Bitmap.createBitmap), width x height values. */
        public int[] pixels() {
            int[] result = new int[width * height];
            if (buffer == null) {
                return result;
            }
            buffer.rewind();
            for (int i = 0; i < result.length; i++) {
                int r = buffer.get() & 0xFF;
                int g = buffer.get() & 0xFF;
                int b = buffer.get() & 0xFF;
                int a = buffer.get() & 0xFF;
                result[i] = (a << 24) | (r << 16) | (g << 8) | b;
            }
            buffer.rewind();
            return result;
        }

        /** Frees the buffer (after native code consumed it). */
        public void close() {
            buffer = null;
            width = 0;
            height = 0;
        }
    }
}
