package rendering;

import android.graphics.Bitmap;

import app.render.GlTexture;

/** The result of a render request: a texture (or bitmap), and whether it is complete. */
public interface RenderAnswer {
    enum ResultType { None, Texture, Bitmap }

    GlTexture getTexture();

    Bitmap getBitmap();

    boolean isDone();

    ResultType getResultType();

    void recycle();
}
