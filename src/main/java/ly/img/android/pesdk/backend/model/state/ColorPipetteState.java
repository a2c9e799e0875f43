/*
 * Holds the state of a color pipette UI layer. One caller stores a sampled pixel patch with
 * updateSample into a double-buffered bitmap and records its center color. blendCenterColor eases
 * displayColor toward that color and broadcasts the COLOR and SMOOTH_COLOR keys. The smoother
 * later calls onSmoothChanged, which snaps the display color to the target while the layer is
 * active. Every acquireBitmap must be followed by releaseBitmap on the same thread.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.ColorPipetteLayer;
import ly.img.android.pesdk.backend.layer.base.LayerActions;
import ly.img.android.pesdk.utils.Smoother;

public class ColorPipetteState extends AbsUILayerState implements Smoother.SmoothListener<Enum<?>> {
    /**
     * Starts true, so the first consumeUpdateRequest succeeds before any requestUpdate.
     */
    private final AtomicBoolean updateRequired = new AtomicBoolean(true);
    /**
     * -1 marks that no position is set; hasPosition needs both values above zero.
     */
    private float posX = -1;
    private float posY = -1;
    private int targetColor = 0;
    private int displayColor = 0;
    private int centerColor = 0;
    /**
     * The write lock serialises producers in updateSample. The read lock is held by readers
     * between acquireBitmap and releaseBitmap, and by updateSample during the swap, so frontBitmap
     * is never swapped while it is being read.
     */
    private final Lock bitmapWriteLock = new ReentrantLock();
    private final Lock bitmapReadLock = new ReentrantLock();
    /**
     * frontBitmap is the last completed sample, and backBitmap is reused for the next write when
     * its size matches.
     */
    private Bitmap frontBitmap = null;
    private Bitmap backBitmap = null;
    /**
     * Static, so it is shared by every instance; a factor of 10 moves each channel one tenth of
     * the way per blend.
     */
    private static int smoothFactor = 10;
    private final Smoother<Enum<?>> colorSmoother = new Smoother<Enum<?>>(null)
            .setListener(this);

    public ColorPipetteState() {}

    public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
        public ColorPipetteState createFromParcel(Parcel in) {
            return new ColorPipetteState(in);
        }

        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };

    protected ColorPipetteState(Parcel in) {
        super(in);
    }

    @Override
    protected @NonNull
    LayerActions createLayer() {
        return new ColorPipetteLayer(getStateHandler());
    }

    public String getLayerName() {
        return null;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    @Override
    public boolean canBeSelected() {
        return true;
    }

    @Override
    public void onSmoothChanged(Enum aEnum) {
        // Only the active layer snaps, which ends any leftover gap that rounding in blendColor
        // cannot close.
        if (isActiveLayer()) {
            displayColor = targetColor;
            notifyKeyChanged(Key.SMOOTH_COLOR);
        }
    }

    @Override
    public Integer getShowStateId() {
        return 2;
    }

    public boolean consumeUpdateRequest() {
        // Atomically checks and clears the flag, so each requestUpdate lets at most one caller get
        // true.
        return updateRequired.compareAndSet(true, false);
    }

    public int getTargetColor() {
        return targetColor;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public int getDisplayColor() {
        return displayColor;
    }

    public boolean hasPosition() {
        // A coordinate clamped to 0 by setPosition counts as no position.
        return posX > 0 && posY > 0;
    }

    public Bitmap acquireBitmap() {
        // The lock stays held after return until releaseBitmap is called; this returns null before
        // the first sample.
        bitmapReadLock.lock();
        return frontBitmap;
    }

    /**
     * We try to smooth out the change of color, so that it doesn't get jumpy all the time
     *
     * @param targetColor targetColor the color that we try to get to
     */
    protected void blendColor(int targetColor) {
        // Forces full opacity, so the sampled alpha is ignored and the target alpha is always 255.
        targetColor |= 0xFF000000;
        int origAlpha = Color.alpha(this.displayColor);
        int nextAlpha = Color.alpha(targetColor);
        int origRed = Color.red(this.displayColor);
        int nextRed = Color.red(targetColor);
        int origGreen = Color.green(this.displayColor);
        int nextGreen = Color.green(targetColor);
        int origBlue = Color.blue(this.displayColor);
        int nextBlue = Color.blue(targetColor);
        // With factor 10, red moving from 0 toward 200 gives round(0×0.9 + 200×0.1) = 20, then 38.
        // Near the target, rounding can stall: 196 toward 200 gives 196.4, which rounds back to
        // 196.
        float aSmoothFactor = 1f / smoothFactor;
        float aInvSmoothFactor = 1f - aSmoothFactor;
        int redExitColor = Math.round(origRed * aInvSmoothFactor + nextRed * aSmoothFactor);
        int greenExitColor = Math.round(origGreen * aInvSmoothFactor + nextGreen * aSmoothFactor);
        int blueExitColor = Math.round(origBlue * aInvSmoothFactor + nextBlue * aSmoothFactor);
        int alphaExitColor = Math.round(origAlpha * aInvSmoothFactor + nextAlpha * aSmoothFactor + 0.001f);
        this.displayColor = Color.argb(alphaExitColor, redExitColor, greenExitColor, blueExitColor);
        if (this.targetColor != targetColor) {
            this.targetColor = targetColor;
            notifyKeyChanged(Key.COLOR);
        }

        // Compares the opaque target with the display color just computed above.
        if (targetColor != displayColor) {
            notifyKeyChanged(Key.SMOOTH_COLOR);
        }
        // Integer division gives (1000×10)/60 = 166 for the default factor.
        colorSmoother.trigger((1000 * smoothFactor) / 60);
    }

    public void requestUpdate() {
        updateRequired.set(true);
    }

    public void setPosition(float posX, float posY) {
        // Negative input clamps to 0, which hasPosition treats as unset.
        this.posX = Math.max(posX, 0);
        this.posY = Math.max(posY, 0);
        notifyKeyChanged(Key.POSITION);
    }

    /**
     * Updates the sampled pixels and the color in their center.
     *
     * @param data   ARGB pixel data
     * @param width  width of data
     * @param height height of data
     */
    public void updateSample(int[] data, int width, int height) {
        bitmapWriteLock.lock();
        Bitmap offBitmap = backBitmap;

        // Allocates only when no buffer exists or the size changed; otherwise the previous front
        // buffer is overwritten.
        if (offBitmap == null || offBitmap.getWidth() != width || offBitmap.getHeight() != height) {
            offBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Picks the middle element: 25 values (5×5) give index 12, and 16 values give index 7. An
        // empty array throws, because (0−1)/2 is 0 in Java.
        centerColor = data[(data.length - 1) / 2];

        offBitmap.setPixels(data, 0, width, 0, 0, width, height);
        // The pixels are filled before the read lock is taken, so readers wait only for the swap.
        bitmapReadLock.lock();
        // The old front becomes the back buffer for the next sample.
        backBitmap = frontBitmap;
        frontBitmap = offBitmap;

        bitmapReadLock.unlock();
        bitmapWriteLock.unlock();
    }

    public void blendCenterColor() {
        blendColor(centerColor);
    }

    public void releaseBitmap() {
        bitmapReadLock.unlock();
    }

    public void snapToTarget() {
        displayColor = targetColor;
        notifyKeyChanged(Key.SMOOTH_COLOR);
    }

    /**
     * Possible broadcast keys for this SettingState
     */
    public static class Key {
        /**
         * This message will be send when the position changed
         */
        public static final String POSITION = "ColorPipetteState.POSITION";
        /**
         * The current color where the pipette is located at
         */
        public static final String COLOR = "ColorPipetteState.COLOR";
        /**
         * The current changes of the smooth color
         */
        public static final String SMOOTH_COLOR = "ColorPipetteState.SMOOTH_COLOR";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass state is parcelled; the position, colors and bitmaps are not.
        super.writeToParcel(dest, flags);
    }
}
