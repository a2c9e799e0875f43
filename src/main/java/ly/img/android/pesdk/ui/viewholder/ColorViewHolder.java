package ly.img.android.pesdk.ui.viewholder;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.R;
import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.panels.item.ColorItem3;

/**
 * Entry of a colour list: a swatch in the item's colour and its name. The pipette entry
 * ({@link ColorItem3}) follows the pipette's colour while the pipette is open (registry ColorViewHolderCalls), and
 * its swatch takes the item's aspect when it has one. A click selects the entry and tells the list.
 */
@Keep
public class ColorViewHolder extends ItemAdapter.ItemViewHolder<ColorItem2, Void> implements View.OnClickListener {

    @NonNull
    protected final View contentHolder;
    @Nullable
    protected final TextView textView;
    @Nullable
    protected final ImageView colorView;
    @NonNull
    private final ColorDrawable swatch = new ColorDrawable();

    @Nullable
    private ColorItem2 item;

    private final int swatchWidth;

    @Keep
    public ColorViewHolder(@NonNull View v) {
        super(v);
        View holder = v.findViewById(R.id.contentHolder);
        contentHolder = holder != null ? holder : v;
        textView = v.findViewById(R.id.label);
        colorView = v.findViewById(R.id.image);
        ViewGroup.LayoutParams colorParams = colorView != null ? colorView.getLayoutParams() : null;
        swatchWidth = colorParams != null ? colorParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void bindData(@Nullable ColorItem2 data) {
        this.item = data;
        if (textView != null) {
            textView.setText(data != null ? data.getName() : null);
        }
        if (data instanceof ColorItem3 && ((ColorItem3) data).hasAspect()) {
            applyAspect(((ColorItem3) data).getAspectX() / ((ColorItem3) data).getAspectY());
        } else if (colorView != null && colorView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = colorView.getLayoutParams();
            params.width = swatchWidth;
            colorView.setLayoutParams(params);
        }
        showColor(data != null ? data.getColor().getColorInt() : 0);
    }

    /**
     * Width of the swatch from its height and the aspect (width / height).
     */
    private void applyAspect(float aspect) {
        if (colorView == null) return;
        ViewGroup.LayoutParams params = colorView.getLayoutParams();
        if (params != null && params.height > 0) {
            params.width = Math.round(params.height * aspect);
            colorView.setLayoutParams(params);
        }
    }

    protected void showColor(@ColorInt int color) {
        if (colorView != null) {
            swatch.setColor(color);
            colorView.setImageDrawable(swatch);
            colorView.invalidate();
        }
    }

    @ColorInt
    public int getShownColor() {
        return swatch.getColor();
    }

    /**
     * The pipette moved: its entry shows the smoothed colour under it while the pipette is open.
     */
    public void onPipetteColorChanged(@NonNull ColorPipetteState state) {
        if (item instanceof ColorItem3 && state.isActiveLayer()) {
            showColor(state.getDisplayColor());
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }
}
