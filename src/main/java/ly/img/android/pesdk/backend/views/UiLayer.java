package ly.img.android.pesdk.backend.views;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

/**
 * A layer that may draw user interface elements (handles, frames, guides) with a Canvas over the
 * GL preview of the {@link EditorView}.
 */
public interface UiLayer {
    /**
     * Draws the UI elements of the layer in screen coordinates. Called on the main thread only
     * when {@link #getWillDrawUi()} is true.
     */
    void onDrawUI(@NonNull Canvas canvas);

    /**
     * @return true if the layer draws UI elements through {@link #onDrawUI(Canvas)}.
     */
    boolean getWillDrawUi();
}
