// Stands in for androidx.constraintlayout.widget.ConstraintLayout (constraintlayout AAR): children stacked as in a FrameLayout; only the dimension ratio is applied.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places its children like a FrameLayout (constraints are not solved). A child with a
 * {@link LayoutParams#dimensionRatio} "w:h" (or one number, w/h) gets its height from its
 * measured width, or its width from its height when its width is the one left open.
 */
public class ConstraintLayout extends FrameLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean changed = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) continue;
            float ratio = LayoutParams.parseRatio(((LayoutParams) child.getLayoutParams()).dimensionRatio);
            if (ratio <= 0f) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The ratio is used whatever the sizes, where ConstraintLayout needs a 0dp side for
            // it. The height follows the width unless only the height is fixed, so a child 320 px
            // wide with "16:9" gets 180 px.
            if (lp.height <= 0 || lp.width > 0) {
                h = Math.round(w / ratio);
            } else {
                w = Math.round(h * ratio);
            }
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            changed = true;
        }
        if (changed && (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)) {
            int maxW = 0;
            int maxH = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxH = Math.max(maxH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            setMeasuredDimension(
                    resolveSize(maxW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(maxH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams lp = new LayoutParams(getContext(), attrs);
        lp.dimensionRatio = attrs.getAttributeValue(APP_NS, "layout_constraintDimensionRatio");
        return lp;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Extends FrameLayout's parameters, so android:layout_gravity places children here, while
     * ConstraintLayout's own parameters have no gravity.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        /** Width to height, as "w:h" or one number; null for none. */
        public String dimensionRatio;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** "16:9" gives 16/9, "1.5" gives 1.5; a leading "W," or "H," is skipped; anything unreadable gives 0. */
        static float parseRatio(String ratio) {
            if (ratio == null) return 0f;
            String r = ratio.trim();
            int comma = r.indexOf(',');
            if (comma >= 0) r = r.substring(comma + 1).trim();
            try {
                int colon = r.indexOf(':');
                if (colon < 0) return Float.parseFloat(r);
                float w = Float.parseFloat(r.substring(0, colon).trim());
                float h = Float.parseFloat(r.substring(colon + 1).trim());
                return w > 0f && h > 0f ? w / h : 0f;
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
    }
}
