package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.panels.item.ColorItem3;

/**
 * Row of a colour: a swatch filled with the colour (stretched to the item's aspect when it has one,
 * as the pipette item does) and the colour's name. A click selects the colour and tells the list.
 */
@Keep
public class ColorViewHolder extends ItemAdapter.ItemViewHolder<ColorItem2, Void> implements View.OnClickListener {

    @Nullable
    protected final View contentHolder;
    @Nullable
    protected final ImageView colorView;
    @Nullable
    protected final TextView textView;

    @Nullable
    private ColorItem2 item;

    @Keep
    public ColorViewHolder(@NonNull View v) {
        super(v);
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        colorView = v.findViewById(R.id.image);
        textView = v.findViewById(R.id.label);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable ColorItem2 item) {
        this.item = item;
        if (textView != null) {
            textView.setText(item != null ? item.getName() : null);
        }
        showColor();
    }

    /**
     * Paints the swatch again from the item's colour, which the pipette changes while it moves.
     */
    public void refreshColor() {
        showColor();
    }

    private void showColor() {
        if (colorView == null) return;
        ColorItem2 current = item;
        if (current == null) {
            colorView.setImageBitmap(null);
            return;
        }
        if (current instanceof ColorItem3 && ((ColorItem3) current).hasAspect()) {
            ColorItem3 aspectItem = (ColorItem3) current;
            int height = Math.max(1, colorView.getLayoutParams() != null ? colorView.getLayoutParams().height : 1);
            int width = Math.max(1, Math.round(height * aspectItem.getAspectX() / aspectItem.getAspectY()));
            Bitmap swatch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            swatch.eraseColor(current.getColor().getColorInt());
            colorView.setImageBitmap(swatch);
        } else {
            colorView.setImageBitmap(current.getThumbnailBitmap());
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (contentHolder != null) {
            contentHolder.setSelected(isSelected);
        }
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
