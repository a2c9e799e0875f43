package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * The small colour swatch (no name): a {@link ColorViewHolder} on the small layout.
 */
@Keep
public class SmallColorViewHolder extends ColorViewHolder {

    @Keep
    public SmallColorViewHolder(@NonNull View v) {
        super(v);
    }
}
