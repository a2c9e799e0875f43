package ly.img.android.pesdk.utils;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * A touch event handed to the layers (LayerActions.onMotionEvent / doRespondOnClick): a copy of
 * the screen MotionEvent, so the layer may keep it after the view recycled the original.
 */
public class TouchEvent {

    @NonNull
    private final MotionEvent screenEvent;

    protected TouchEvent(@NonNull MotionEvent screenEvent) {
        this.screenEvent = screenEvent;
    }

    /**
     * Wraps a copy of the given screen event.
     */
    @NonNull
    public static TouchEvent wrap(@NonNull MotionEvent event) {
        return new TouchEvent(MotionEvent.obtain(event));
    }

    /**
     * The screen event this touch event was made from.
     */
    @NonNull
    public MotionEvent getScreenEvent() {
        return screenEvent;
    }
}
