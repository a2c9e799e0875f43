package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import ly.img.android.opengl.canvas.GlObject;

/**
 * A GL texture. The handle is created lazily on the GL thread ({@link #prepareTexture()}) and
 * deleted in {@link #onRelease()}; size and parameters live in Java fields, so they survive a lost
 * context and the texture is set up again on next use.
 */
public class GlTexture extends GlObject {
    /** Used when the GL reports no maximum (no context): the size every GLES 2 device we run on has. */
    public static final int FALLBACK_MAX_TEXTURE_SIZE = 2048;

    /** The largest texture side the current GL allows; refreshed whenever a context becomes current. */
    public static volatile float maxSize = FALLBACK_MAX_TEXTURE_SIZE;

    protected final int textureTarget;
    protected int textureHandle = -1;
    protected int width = 0;
    protected int height = 0;
    protected int minFilter = GLES20.GL_LINEAR;
    protected int magFilter = GLES20.GL_LINEAR;
    protected int wrapMode = GLES20.GL_CLAMP_TO_EDGE;
    private boolean parametersDirty = true;
    private boolean sizeDirty = false;
    private long lastChangeTime = 0;

    public GlTexture() {
        this(GLES20.GL_TEXTURE_2D);
    }

    public GlTexture(int textureTarget) {
        this.textureTarget = textureTarget;
    }

    /** Queries GL_MAX_TEXTURE_SIZE; falls back when no GL answers. */
    public static int getMaxTextureSize() {
        int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
        int size = value[0] > 0 ? value[0] : FALLBACK_MAX_TEXTURE_SIZE;
        maxSize = size;
        return size;
    }

    public int getId() {
        return textureHandle;
    }

    public int getTextureId() {
        return textureHandle;
    }

    public int getTextureHandle() {
        return textureHandle;
    }

    public int getTextureTarget() {
        return textureTarget;
    }

    public boolean isExternalTexture() {
        return textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /** Time (System.nanoTime) of the last content change, used to detect new input. */
    public long getLastChangeTime() {
        return lastChangeTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int textureWidth() {
        return width;
    }

    public int textureHeight() {
        return height;
    }

    public int getTextureWidth() {
        return width;
    }

    public int getTextureHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            sizeDirty = true;
        }
        this.width = width;
        this.height = height;
    }

    /** Filter for minification (magnification uses the linear/nearest part of it). */
    public void setFilter(int minFilter) {
        setTextureParameters(minFilter, wrapMode);
    }

    public void setFilterWrap(int minFilter, int wrapMode) {
        setTextureParameters(minFilter, wrapMode);
    }

    public void setTextureParameters(int minFilter, int wrapMode) {
        setTextureParameters(minFilter, minFilter == GLES20.GL_NEAREST ? GLES20.GL_NEAREST : GLES20.GL_LINEAR, wrapMode);
    }

    public void setTextureParameters(int minFilter, int magFilter, int wrapMode) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapMode = wrapMode;
        parametersDirty = true;
    }

    /** Sets the min filter and applies it right away if the texture exists. */
    public void applyParameters(int minFilter) {
        setTextureParameters(minFilter, wrapMode);
        if (textureHandle != -1) {
            GLES20.glBindTexture(textureTarget, textureHandle);
            writeParameters();
        }
    }

    private void writeParameters() {
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
        parametersDirty = false;
    }

    /** Creates the handle if needed and binds the texture with its parameters. */
    public void prepareTexture() {
        if (textureHandle == -1) {
            int[] handles = new int[1];
            GLES20.glGenTextures(1, handles, 0);
            textureHandle = handles[0];
            parametersDirty = true;
        }
        GLES20.glBindTexture(textureTarget, textureHandle);
        if (parametersDirty) {
            writeParameters();
        }
    }

    /** Marks new content (after an upload or a draw into the texture). */
    public void finishUpload() {
        sizeDirty = false;
        lastChangeTime = System.nanoTime();
    }

    /** Content whose upload may change every frame (video, animations) returns true. */
    public boolean isDynamic() {
        return false;
    }

    /**
     * Brings the content to the GPU. The plain texture allocates empty storage of its size;
     * subclasses upload their data. False if the upload failed.
     */
    public boolean uploadTexture() {
        prepareTexture();
        if (textureTarget == GLES20.GL_TEXTURE_2D && width > 0 && height > 0) {
            GLES20.glTexImage2D(textureTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        finishUpload();
        return true;
    }

    /** True while the content still has to be uploaded. */
    protected boolean needsUpload() {
        return textureHandle == -1 || isDynamic() || sizeDirty;
    }

    /** Binds the texture to texture unit {@code unit} (uploading first if needed); returns the unit. */
    public int bindToUnit(int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        if (needsUpload()) {
            uploadTexture();
        }
        prepareTexture();
        return unit;
    }

    @Override
    public void onRelease() {
        if (textureHandle != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureHandle}, 0);
            textureHandle = -1;
        }
        parametersDirty = true;
    }
}
