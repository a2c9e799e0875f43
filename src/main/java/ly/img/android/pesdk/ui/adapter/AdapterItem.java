package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Items are Parcelable so the config lists that hold them can be written into a Parcel.
 */
public interface AdapterItem extends Parcelable {
    boolean isSelectable();

    boolean isDirty();

    void setDirtyFlag(boolean flag);

    void onBind(View view);

    @NonNull
    Class<? extends ItemAdapter.ViewHolder> getViewHolderClass();

    int getLayout(String idName);

}
