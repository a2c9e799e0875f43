/*
 * Pools operation results, each object being both the output an operation writes into and the
 * answer read back, which is why getAnswer returns itself. obtain reuses a pooled instance or
 * allocates a new one, and recycle clears every field and pools the instance again. Each setter
 * clears the other kind of result, so at most one of texture and bitmap is set.
 */
package rendering;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

import app.render.GlTexture;
import ly.img.android.opengl.textures.GlFrameBufferTexture;

/**
 * A pooled operation result (texture or bitmap + done flag); it is its own answer. Obtain with
 * {@link #obtain()}, give back with {@link #recycle()}.
 */
public class PixelCache implements OperationOutput, RenderAnswer {
    /**
     * Shared by all threads, so every access locks on it. recycle adds to it only while fewer than
     * 32 are pooled and leaves the rest to the garbage collector.
     */
    private static final ArrayDeque<PixelCache> POOL = new ArrayDeque<>();

    private GlTexture texture;
    private Bitmap bitmap;
    private boolean done;

    public static PixelCache obtain() {
        synchronized (POOL) {
            PixelCache cache = POOL.poll();
            return cache != null ? cache : new PixelCache();
        }
    }

    public boolean isEmpty() {
        return texture == null && bitmap == null;
    }

    public void copyFrom(OperationOutput output) {
        RenderAnswer answer = output.getAnswer();
        // Only the member that matches the result type is copied, so a None answer leaves both
        // empty.
        texture = answer.getResultType() == ResultType.Texture ? answer.getTexture() : null;
        bitmap = answer.getResultType() == ResultType.Bitmap ? answer.getBitmap() : null;
        done = answer.isDone();
    }

    @Override
    public void setTexture(GlTexture texture) {
        this.texture = texture;
        this.bitmap = null;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.texture = null;
    }

    @Override
    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public RenderAnswer getAnswer() {
        return this;
    }

    @Override
    public GlTexture getTexture() {
        return texture;
    }

    /** The bitmap result, or the texture read back when it is a frame buffer. */
    @Override
    public Bitmap getBitmap() {
        if (bitmap == null && texture instanceof GlFrameBufferTexture) {
            return ((GlFrameBufferTexture) texture).toBitmap();
        }
        return bitmap;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public ResultType getResultType() {
        if (texture != null) return ResultType.Texture;
        if (bitmap != null) return ResultType.Bitmap;
        return ResultType.None;
    }

    @Override
    public void recycle() {
        texture = null;
        bitmap = null;
        done = false;
        synchronized (POOL) {
            // A recycled instance must not be used again, since obtain may hand it to another
            // caller.
            if (POOL.size() < 32) POOL.push(this);
        }
    }
}
