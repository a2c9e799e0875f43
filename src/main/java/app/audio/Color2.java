package app.audio;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * A colour value of the colour lists (text, sticker, brush): one ARGB int, parcelable. Subclasses
 * that change the colour later (the pipette entry) override {@link #getRgba()}, which the other
 * getters read.
 */
public class Color2 implements Parcelable {
    public static final Creator<Color2> CREATOR = new Creator<Color2>() {
        @Override
        public Color2 createFromParcel(Parcel in) {
            return new Color2(in);
        }

        @Override
        public Color2[] newArray(int size) {
            return new Color2[size];
        }
    };

    @ColorInt
    private final int rgba;

    public Color2(@ColorInt int rgba) {
        this.rgba = rgba;
    }

    protected Color2(Parcel in) {
        this.rgba = in.readInt();
    }

    /**
     * The colour as an ARGB int.
     */
    @ColorInt
    public int getRgba() {
        return rgba;
    }

    /**
     * The colour as an ARGB int, the form the settings take.
     */
    @ColorInt
    public int getColorInt() {
        return getRgba();
    }

    /**
     * The same ARGB int, for callers that read it as a value.
     */
    @ColorInt
    public int getValue() {
        return getRgba();
    }

    /**
     * The same ARGB int, for callers that convert the value to a colour int.
     */
    @ColorInt
    public int toArgb() {
        return getRgba();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Color2)) return false;
        return rgba == ((Color2) o).rgba;
    }

    @Override
    public int hashCode() {
        return rgba;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Color2(#%08X)", getRgba());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rgba);
    }
}
