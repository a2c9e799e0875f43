/*
 * Keeps fontName and style for its panel, falling back lazily to defaults from UiConfigObviLix.
 * onAttached must run first: config stays null until then, so a getter reaching an unset value
 * would throw NullPointerException.
 */
package ly.img.android.pesdk.ui.model.state;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.jetbrains.annotations.NotNull;

// Values fall back to the defaults of UiConfigObviLix until they are set.
public class UiStateObviLix extends ImglyState {
    private String fontName = null;
    private UiConfigObviLix config = null;
    private Integer style = null;

    @NonNull
    public String getFontName() {
        if (fontName == null) {
            fontName = config.getDefaultLayoutId();
        }
        return fontName;
    }

    public int getStyle() {
        if (style == null) {
            // The default is cached on first read; passing null to setStyle clears it, so the next
            // call reads config again.
            style = config.getDefaultTextColor();
        }
        return style;
    }

    public UiStateObviLix setFontName(@NonNull String fontName) {
        this.fontName = fontName;
        return this;
    }

    public UiStateObviLix setStyle(Integer style) {
        this.style = style;
        return this;
    }

    @Override
    protected void onAttached(@NonNull @NotNull StateHandler stateHandler) {
        config = stateHandler.getState(UiConfigObviLix.class);
    }

}
