// Stands in for androidx.recyclerview.widget.DefaultItemAnimator (recyclerview AAR): fades inserted items in and slides moved items to their new place.
package androidx.recyclerview.widget;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/** Fades in added items over the add duration and slides moved items over the move duration. */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        if (getAddDuration() <= 0) return false;
        View view = holder.itemView;
        endAnimation(holder);
        view.setAlpha(0f);
        run(holder, view.animate().alpha(1f).setDuration(getAddDuration()), true);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (getMoveDuration() <= 0) return false;
        View view = holder.itemView;
        float startX = view.getTranslationX() + fromX - toX;
        float startY = view.getTranslationY() + fromY - toY;
        endAnimation(holder);
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        run(holder, view.animate().translationX(0f).translationY(0f).setDuration(getMoveDuration()), false);
        return true;
    }

    private void run(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator, boolean add) {
        mRunning.add(holder);
        animator.withEndAction(() -> {
            mRunning.remove(holder);
            if (add) onAddFinished(holder);
        }).start();
    }

    /** Called once the animation of an added item has run to its end. */
    public void onAddFinished(RecyclerView.ViewHolder item) {
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        if (!mRunning.contains(holder)) return;
        View view = holder.itemView;
        view.animate().cancel();
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        mRunning.remove(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) endAnimation(holder);
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty();
    }
}
