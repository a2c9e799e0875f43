package h1

/**
 * Index checks of the immutable lists: each throws IndexOutOfBoundsException for a bad index.
 */
object ListIndexChecks {
    /** An element index: 0 until [size]. */
    fun a(index: Int, size: Int) {
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
    }

    /** A range: 0 <= [fromIndex] <= [toIndex] <= [size]. */
    fun c(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) {
            throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        }
        if (fromIndex > toIndex) {
            throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
        }
    }
}
