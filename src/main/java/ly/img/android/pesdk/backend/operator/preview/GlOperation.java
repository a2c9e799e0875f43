/*
 * Base class for one pass of the GL pipeline. execute initializes GL resources lazily and marks
 * the pass dirty whenever the input texture's id or change time differs from the last call, then
 * delegates to onProcess. Subclasses read the dirty state through isDirty and can raise it with
 * flagAsDirty, which also notifies an optional listener.
 */
package ly.img.android.pesdk.backend.operator.preview;

import androidx.annotation.NonNull;

import app.render.GlTexture;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class GlOperation extends GlObject {
    private volatile boolean dirty = true;
    private volatile boolean pendingDirty = true;
    private volatile boolean needsRecalc = true;

    protected int viewWidth;
    protected int viewHeight;
    /**
     * onRelease sets this again, so the next execute rebuilds the resources.
     */
    protected boolean needsInit = true;
    private OperationDirtyListener dirtyListener;
    private int lastInputId = -1;
    private long lastInputTime = -1;

    protected GlOperation() {

    }

    protected abstract GlTexture onProcess(GlTexture in);

    public abstract void bindStateHandler(StateHandler h);

    public GlTexture execute(GlTexture in) {
        if (needsInit) {
            initOperation();
            needsInit = false;
        }

        int inId = in != null ? in.getId() : 0;
        // A null input counts as id 0 and time 0. If texture 5 arrives with time 133 after time
        // 100, the pass is marked dirty.
        long time = in == null ? 0 : in.getLastChangeTime();
        if (lastInputTime != time || lastInputId != inId) {
            needsRecalc = true;
            dirty = true;
        }

        lastInputId = inId;
        lastInputTime = time;

        return onProcess(in);
    }

    protected abstract void initOperation();

    public void setDirtyListener(final OperationDirtyListener listener) {
        this.dirtyListener = listener;
    }

    public void flagAsDirty() {
        // pendingDirty records whether the pass was already dirty before this call.
        pendingDirty |= dirty;
        dirty = true;
        if (dirtyListener != null) {
            dirtyListener.onDirty(this);
        }
    }

    /**
     * Subclasses size their framebuffers from these values in initOperation, so this has to be
     * called before the first execute.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void onRelease() {
        dirtyListener = null;
        needsInit = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "GlOperation{" +
                "id=" + getClass().getName() +
                '}';
    }

    public interface OperationDirtyListener {
        void onDirty(final GlOperation source);
    }
}
