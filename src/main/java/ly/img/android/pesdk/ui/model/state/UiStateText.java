/*
 * Keeps the text, alignment, color and background color for the text tool; each getter reads its
 * value from UiConfigText the first time it finds the field unset and then caches it. onAttached
 * fetches that config from the StateHandler and must run before any getter reaches an unset value,
 * or config is still null and the call throws NullPointerException. The setters return this so
 * calls can be chained.
 */
package ly.img.android.pesdk.ui.model.state;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.jetbrains.annotations.NotNull;

// Values fall back to the defaults of UiConfigText until they are set.
public class UiStateText extends ImglyState {
    private String text = null;
    private UiConfigText config = null;
    private Integer color = null;
    private Integer backgroundColor = null;
    private Paint.Align alignment = null;

    public Paint.Align getAlignment() {
        if (alignment == null) {
            alignment = config.getTextAlignment();
        }
        return alignment;
    }

    @NonNull
    public String getText() {
        if (text == null) {
            text = config.getFontId();
        }
        return text;
    }

    public int getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = config.getTextBackgroundColor();
        }
        return backgroundColor;
    }

    public int getColor() {
        if (color == null) {
            color = config.getTextColor();
        }
        return color;
    }

    /**
     * Takes no null, so unlike the other setters it cannot reset the text to its config default.
     */
    public UiStateText setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    /**
     * Passing null clears the alignment as well, so the next getAlignment call reads the config
     * value again.
     */
    public UiStateText setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Passing null clears the value, so the next getBackgroundColor reads config again. setColor
     * behaves the same way.
     */
    public UiStateText setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public UiStateText setColor(Integer color) {
        this.color = color;
        return this;
    }

    @Override
    protected void onAttached(@NonNull @NotNull StateHandler stateHandler) {
        config = stateHandler.getState(UiConfigText.class);
    }
}
