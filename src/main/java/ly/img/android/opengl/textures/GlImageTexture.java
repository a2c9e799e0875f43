package ly.img.android.opengl.textures;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.render.GlTexture;

/**
 * A texture holding a bitmap. {@link #setBitmap(Bitmap)} uploads now (GL thread);
 * {@link #postBitmap(Bitmap)} keeps the bitmap and uploads it on the next bind.
 */
public class GlImageTexture extends GlTexture {
    private Bitmap pending = null;

    public GlImageTexture() {
        super(GLES20.GL_TEXTURE_2D);
    }

    /** An image texture with linear filtering and clamped edges. */
    public static GlImageTexture LINEAR() {
        GlImageTexture texture = new GlImageTexture();
        texture.setFilterWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        return texture;
    }

    public synchronized void postBitmap(Bitmap bitmap) {
        pending = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        pending = bitmap;
        setSize(bitmap.getWidth(), bitmap.getHeight());
        uploadTexture();
    }

    @Override
    protected synchronized boolean needsUpload() {
        return pending != null || super.needsUpload();
    }

    @Override
    public synchronized boolean uploadTexture() {
        prepareTexture();
        Bitmap bitmap = pending;
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            pending = null;
        } else {
            return super.uploadTexture();
        }
        finishUpload();
        return true;
    }
}
