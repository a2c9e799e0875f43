package ly.img.android.pesdk.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Prepares the views a panel animator moves: while it runs they are visible and drawn through a
 * hardware layer, so alpha and translation changes do not redraw their content; at the end the
 * previous layer types come back.
 */
public class ViewAnimatorListener implements Animator.AnimatorListener {
    private final View[] views;
    private final int[] layerTypes;

    public ViewAnimatorListener(View... views) {
        this.views = views;
        this.layerTypes = new int[views.length];
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) {
                layerTypes[i] = view.getLayerType();
                view.setVisibility(View.VISIBLE);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        restoreLayers();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        restoreLayers();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The views stay prepared until the animation ends.
    }

    private void restoreLayers() {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view != null) {
                view.setLayerType(layerTypes[i], null);
            }
        }
    }
}
