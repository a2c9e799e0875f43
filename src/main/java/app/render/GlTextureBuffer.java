package app.render;

import android.graphics.Bitmap;

import ly.img.android.opengl.textures.GlImageTexture;

/** A bitmap texture for data such as LUTs; uploads on the GL thread when set. */
public class GlTextureBuffer extends GlImageTexture {

    public void setParameters(int minFilter, int wrapMode) {
        setTextureParameters(minFilter, wrapMode);
    }

    public void uploadBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /** Sets the data bitmap (e.g. a LUT). */
    public void setData(Bitmap data) {
        setBitmap(data);
    }
}
