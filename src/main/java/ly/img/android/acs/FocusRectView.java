package ly.img.android.acs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.geometry.MultiRect;

/**
 * A view which displays the colored rectangle at the touch position to show that we
 * displayed the focus.
 */
public class FocusRectView extends View implements ImageSource2.FocusListener {
    /**
     * The display density for use in scaling UI elements
     */
    private float density = getResources().getDisplayMetrics().density;

    /**
     * Stores the current transparency of the rectangle. Will be modified from the animation.
     */
    private float focusAlpha;

    /**
     * Stores the current rect to draw.
     */
    private MultiRect focusRect;

    /**
     * Stores the current animation.
     */
    private Animator focusAnimator = null;

    /**
     * Evaluate the color itself during the animations.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    /**
     * Stores the current color of the rectangle. Will be modified from the animation.
     */
    private int focusColor;

    /**
     * This is the paint to draw the rectangle at the specific touch position.
     */
    @NonNull
    private final Paint paint = new Paint();

    /**
     * Default Constructor. Just create the paint.
     *
     * @param context The context to use.
     * @param attrs   The attribute set.
     */
    public FocusRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Store the touch position which was used to the camera focus.
     *
     * @param rect the rectangle to set.
     */
    private void setFocusRect(MultiRect rect) {
        // Cancel first, or the running animation would keep overwriting the alpha and color set
        // below.
        if (focusAnimator != null) {
            focusAnimator.cancel();
        }

        // The rect shown so far goes back to its pool; the new one is kept until it is replaced.
        if (focusRect != null) {
            focusRect.releaseToPool();
        }
        focusRect = rect;

        // Set the focus immediately
        focusAlpha = 1;
        focusColor = Color.WHITE;
        invalidate();
    }

    /**
     * This method is called when the user touch the screen to change the focus.
     *
     * @param event      the touch event with the touch position.
     * @param pageWidth  the width to which the event positions will be interpreted.
     * @param pageHeight the height to which the event positions will be interpreted.
     */
    private synchronized void focusAtTouch(@NonNull MotionEvent event,
                                           final int pageWidth,
                                           final int pageHeight) {
        // Calculate a area in size of 50 DP
        int halfWidth = Math.round(50 * density);

        // halfWidth is the full side length and the rect extends halfWidth / 2 (integer division)
        // each way. With density 2.0 that is a 100 px side, 50 px around the touch.
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();

        // Build the rect in the screen coordinates
        MultiRect touchArea = MultiRect.obtainWithInts(
                (int) (event.getX() - halfWidth / 2),
                (int) (event.getY() - halfWidth / 2),
                (int) (event.getX() + halfWidth / 2),
                (int) (event.getY() + halfWidth / 2)
        );

        // Now we create a normalized rect to show Android the focus area.
        MultiRect areaNormalised = MultiRect.obtainWithBounds(
                (touchArea.getLeft() * 2000 / pageWidth - 1000),
                (touchArea.getTop() * 2000 / pageHeight - 1000),
                (touchArea.getRight() * 2000 / pageWidth - 1000),
                (touchArea.getBottom() * 2000 / pageHeight - 1000)
        );

        // Add the area where we want to focus.
        focusAreas.add(new Camera.Area(areaNormalised.roundToRect(), 1000));

        // And set the focus rect which will display the user interaction feedback.
        setFocusRect(touchArea);

        // Now request to focus.
        ImageSource2 imageSource2 = ImageSource2.getInstance();
        // Without an ImageSource2 instance only the rectangle is shown; no focus is requested.
        if (imageSource2 != null) {
            // The listener is registered before the areas are set, so the result reaches
            // onFocusResult.
            imageSource2.setFocusListener(this);
            imageSource2.setFocusAreas(focusAreas);
        }

        // Release the normalised rect; touchArea is drawn as focusRect and released when replaced.
        areaNormalised.releaseToPool();
    }

    /**
     * When the focus has this method is called. We start the color animation.
     *
     * @param focusSuccess Was the focus could get set
     * @param imageSource2 the image source
     */
    @Override
    public void onFocusResult(boolean focusSuccess, ImageSource2 imageSource2) {
        if (focusAnimator != null) {
            focusAnimator.cancel();
        }
        AnimatorSet sequence = new AnimatorSet();
        {
            // First set the specific color and make this visible.
            // Now wait 1 second.
            // Set this to opacity to 0%
            AnimatorSet set = new AnimatorSet();

            ValueAnimator animColor;
            // The "focusAlpha" animator finds setFocusAlpha by reflection, so that setter must
            // keep its name and stay public.
            set.playTogether(
                    ObjectAnimator.ofFloat(this, "focusAlpha", getFocusAlpha(), 1),
                    animColor = ValueAnimator.ofObject(
                            colorEvaluator,
                            getFocusColor(),
                            focusSuccess ? 0xff00ff00 : 0xffff0000)
            );
            // Add listener to update the focus color
            animColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // ArgbEvaluator yields boxed Integer colors.
                    setFocusColor((Integer) animator.getAnimatedValue());
                }
            });
            // The first 500 ms brings alpha to 1 and blends to green on success, red on failure.
            // After a 1000 ms delay, 500 ms more fades the rectangle out.
            set.setDuration(500);
            // 500 ms
            {
                AnimatorSet disable = new AnimatorSet();
                disable.playTogether(ObjectAnimator.ofFloat(this, "focusAlpha", getFocusAlpha(), 0));
                // Add a 1 sec delay
                disable.setStartDelay(1000);
                disable.setDuration(500);
                // Now the rect is gone
                sequence.playSequentially(set, disable);
            }
        }
        // Kept so the next touch or focus result can cancel it.
        focusAnimator = sequence;
        sequence.start();
    }

    /**
     * getter for the current alpha value
     *
     * @return the alpha to use for painting
     */
    @Deprecated
    public float getFocusAlpha() {
        return focusAlpha;
    }

    /**
     * setter for the current alpha value
     *
     * @param acsAlpha alpha to use for painting
     */
    @Deprecated
    public void setFocusAlpha(float acsAlpha) {
        this.focusAlpha = acsAlpha;
        invalidate();
    }

    /**
     * getter for the current color value
     *
     * @return color int value for the current rect color
     */
    protected int getFocusColor() {
        return focusColor;
    }

    /**
     * setter for the current color value
     *
     * @param color int value for the current rect color
     */
    @Deprecated
    protected void setFocusColor(int color) {
        this.focusColor = color;
        invalidate();
    }

    /**
     * the standard view onDraw method
     *
     * @param canvas canvas to use for drawings
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // focusAlpha starts at 0 and focusRect at null, so nothing is drawn before the first
        // touch. Alpha 0.5 paints with 128 of 255.
        if (focusAlpha != 0) {
            paint.setStrokeWidth(2 * density);
            paint.setColor(focusColor);
            paint.setAlpha(Math.round(focusAlpha * 255));
            canvas.drawRect(focusRect, paint);
        }
    }

    /**
     * Forward the touch event to the focus at touch method to start the acs.
     *
     * @param event (AOSP) the touch event which will be used to set the site of the focus rect.
     * @return (AOSP) true if the event was handled, false otherwise
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean superResult = super.onTouchEvent(event);
        // Every touch event, including moves, sends a new focus request and restarts the feedback.
        focusAtTouch(event, this.getMeasuredWidth(), this.getMeasuredHeight());
        return superResult;
    }
}
