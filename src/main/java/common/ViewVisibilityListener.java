package common;

import android.animation.Animator;
import android.view.View;

/**
 * Shows a view while a fade/slide animation runs and hides it (INVISIBLE, keeping its space) when
 * the animation ends with the view fully transparent; a cancelled animation leaves it as it is.
 */
public class ViewVisibilityListener implements Animator.AnimatorListener {
    private final View view;
    private boolean cancelled = false;

    public ViewVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            view.setVisibility(view.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
