package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import app.geometry.PooledMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchEvent;

/**
 * Layer that keeps a copy of the editor's world transformation and the size of the view.
 */
public abstract class WorldRectLayer extends LayerBase {
    /**
     * This matrix is obtained as permanent and updated in place with set; it is never replaced.
     */
    protected PooledMatrix worldTransform = PooledMatrix.obtainPermanent();
    protected Rect sizeRect = new Rect();

    /**
     * Constructor which sets setWillDrawUi(true)
     *
     * @see LayerBase#setWillDrawUi(boolean)
     */
    public WorldRectLayer(StateHandler stateHandler) {
        super(stateHandler);
        setWillDrawUi(true);
    }

    protected void applyWorldTransformation(EditorShowState editorShowState) {
        // Copy the canvas matrix, then give the temporary instance back to the pool
        final PooledMatrix canvasMatrix = editorShowState.getCanvasMatrix();
        // Copy before release. Once the temporary matrix goes back to the pool it may be reused,
        // so it must not be read after that.
        worldTransform.set(canvasMatrix);
        canvasMatrix.releaseToPool();
        postInvalidateUi();
    }

    /**
     * Requests a redraw of the UI.
     */
    public void requestRedraw() {
        postInvalidateUi();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onActivated() {
        super.onActivated();
        requestRedraw();
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        requestRedraw();
    }

    @Override
    public void onMotionEvent(@NonNull TouchEvent event) {
        // do nothing
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // The origin stays at 0,0; only the view size is kept.
        sizeRect.set(0,0,width, height);
    }
}
