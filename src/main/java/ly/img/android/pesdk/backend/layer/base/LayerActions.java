package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.TouchEvent;

/**
 * Layer actions
 */
public interface LayerActions {
    /**
     * Is used to inform the layer that its imageRect was changed.
     *
     * @param imageRect The new target image rect
     */
    void setImageRect(@NonNull Rect imageRect);

    /**
     * Informs the layer that it is attached to the view.
     */
    boolean onAttached();

    /**
     * Called to inform that the layer was detached from the view.
     */
    boolean onDetached();

    /**
     * Called to inform the layer that layers size was changed.
     *
     * @param width  The new width
     * @param height The new height
     */
    void onSizeChanged(int width, int height);

    /**
     * Called to touch events to the layer
     *
     * @param event The motion event
     */
    void onMotionEvent(@NonNull TouchEvent event);

    /**
     * Called to inform the layer that is about to be showing again.
     */
    void onActivated();


    /**
     * Called to inform the layer that is about not to be viewable anymore.
     */
    void onDeactivated();

    /**
     * @return whether the layer is relative to the crop region.
     */
    boolean isRelativeToCrop();

    /**
     * @return true if the layer is selectable.
     */
    boolean isSelectable();

    /**
     * Asks the layer whether it responds to a click.
     *
     * @param event motion event that trigger the click
     * @return true if the layer responds to the click.
     */
    boolean doRespondOnClick(@NonNull TouchEvent event);
}
