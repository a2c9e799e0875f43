package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Entry of a compact colour list (text design colours): the swatch alone, its layout has no label.
 * A click selects the colour and tells the list.
 */
@Keep
public class SmallColorViewHolder extends ColorViewHolder {

    @Keep
    public SmallColorViewHolder(@NonNull View v) {
        super(v);
    }
}
