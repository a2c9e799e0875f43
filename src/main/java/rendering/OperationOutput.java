package rendering;

import android.graphics.Bitmap;

import app.render.GlTexture;

/** Where an operation puts its result. */
public interface OperationOutput {
    void setTexture(GlTexture texture);

    void setBitmap(Bitmap bitmap);

    /** False when the result is incomplete (sources not loaded) and must be rendered again. */
    void setDone(boolean done);

    RenderAnswer getAnswer();

    void recycle();
}
