package parcel

import android.os.BadParcelableException
import android.os.Parcel

/**
 * Frames the parcelled part of a state model: write puts the class name in front of the model's
 * fields, read checks it, so a parcel read by the wrong class fails at once instead of reading
 * shifted values.
 */
object ParcelHelper {
    @JvmStatic
    fun write(cls: Class<*>, dest: Parcel) {
        dest.writeString(cls.name)
    }

    @JvmStatic
    fun read(cls: Class<*>, source: Parcel) {
        val name = source.readString()
        if (name != cls.name) {
            throw BadParcelableException("Parcel holds $name where ${cls.name} was expected")
        }
    }
}
