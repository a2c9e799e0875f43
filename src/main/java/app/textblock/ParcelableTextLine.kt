/*
 * Parcelable text line whose every constructor, after the superclass one, passes fixed values to
 * v1, p1, i1 and t1 on v(), and passes DEFAULT_SCALE to b0. Its f() returns a version object made
 * per instance.
 */
package app.textblock

import android.os.Parcel
import android.os.Parcelable

open class ParcelableTextLine : bu.p_2 {
    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    init {
        v().apply {
            v1(0f)
            p1(0.3f)
            i1(0f)
            t1(0.3f)
        }

        b0(DEFAULT_SCALE)
    }

    private val version = ot.k_2(3, 5, 0)

    override fun f() = version

    companion object {

        private val DEFAULT_SCALE = 0.025f

        /**
         * Static field Android uses to rebuild lines through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableTextLine> = object : Parcelable.Creator<ParcelableTextLine> {
            override fun createFromParcel(parcel: Parcel): ParcelableTextLine {
                return ParcelableTextLine(parcel)
            }

            override fun newArray(size: Int): Array<ParcelableTextLine?> {
                return arrayOfNulls(size)
            }
        }
    }
}
