/*
 * Parcelable whose describeContents is fixed at 0, so implementers only write the parcel.
 */
package app.util

import android.os.Parcelable

interface Describable : Parcelable {
    override fun describeContents(): Int = 0
}
