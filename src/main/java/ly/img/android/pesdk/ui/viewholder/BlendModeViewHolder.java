package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Row of a blend mode entry: its label only (the layout has no image). A click selects the mode
 * and tells the list.
 */
@Keep
public class BlendModeViewHolder extends DefaultViewHolder {

    @Keep
    public BlendModeViewHolder(@NonNull View v) {
        super(v);
    }
}
