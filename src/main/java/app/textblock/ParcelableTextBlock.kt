/*
 * Parcelable text block that can be recreated from a Parcel through CREATOR. Its f() returns one
 * version object made per instance, and its y yields one entry per line, in order.
 */
package app.textblock

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

open class ParcelableTextBlock : bu.d_2 {
    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    private val version = ot.k_2(3, 5, 0)

    override fun f() = version

    override fun y(
        lines: ArrayList<mu.b_2>,
        width: Float,
    ): List<hu.a_2> {
        // An empty lines list gives an empty result; index i pairs lines[i] with the attributes m
        // returns for that index and line.
        return (lines.indices).map { i ->
            val line = lines[i]
            val attributes = fu.a_2(m(i, lines[i]))
            val block = E(line, i, width, attributes)
            block.j()
            block
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableTextBlock> {
            override fun createFromParcel(parcel: Parcel) = ParcelableTextBlock(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ParcelableTextBlock?>(size)
        }
    }
}
