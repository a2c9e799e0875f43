/*
 * A mutable list of words that can be filled by splitting text on spaces, regrouped into a set
 * number of lines, case-converted into new lists, or summed by character count.
 */
package text.render

import java.util.Locale
import ly.img.android.pesdk.utils.MathUtils

class StringList : ArrayList<String> {

    constructor() : super()
    constructor(size: Int, init: (Int) -> String) : super(size) {
        for (i in 0 until size)
            add(init(i))
    }

    constructor(elements: Collection<String>) : super(elements)

    private fun baseSize() = super.size

    private fun baseIndexOf(element: String) = super.indexOf(element)

    /**
     * Joins the words into [groups] lines of nearly equal word count; the first lines take the remainder.
     */
    fun splitIntoGroups(groups: Int): List<String> {
        val lines = ArrayList<String>(groups)
        val size = size

        // When groups is zero or negative, the loop is skipped and an empty list is returned.
        if (groups > 0) {
            val eachLength: Int = size / groups
            var i = 0
            var start = 0
            while (true) {
                val end = MathUtils.min(start + if (i < size % groups) eachLength + 1 else eachLength, size)

                var text = ""
                var k = start

                while (k < end) {
                    text += if (k == start) "${get(k)}" else " ${get(k)}"
                    k++
                }
                lines.add(text)

                if (i + 1 >= groups)
                    break
                else {
                    start = end
                    i++
                }
            }
        }

        return lines
    }

    private fun baseLastIndexOf(element: String) = super.lastIndexOf(element)

    private fun baseRemove(element: String) = super.remove(element)

    fun addWords(text: String) {
        val values = ArrayList<String>()
        // Splitting on single spaces leaves empty tokens wherever spaces repeat or lead; these are
        // dropped, while tabs and newlines stay inside the words.
        text.split(" ").forEach { if (it != " " && it != "") values.add(it) }
        addAll(values)
    }

    override fun contains(element: String): Boolean = baseContains(element)
    private fun baseContains(element: String) = super.contains(element)

    override fun indexOf(element: String) = baseIndexOf(element)

    fun lowerCased(): StringList {
        // The default locale decides the case mapping, so results can differ between devices; a
        // new list is returned and this one is left unchanged.
        return StringList(size) { get(it).lowercase(Locale.getDefault()) }
    }

    override fun lastIndexOf(element: String) = baseLastIndexOf(element)

    fun upperCased(): StringList {
        return StringList(size) { get(it).uppercase(Locale.getDefault()) }
    }

    override fun remove(element: String) = baseRemove(element)

    override val size: Int get() = baseSize()


    /**
     * Counts only the characters of the words, not the spaces that a join would add.
     */
    fun totalLength() =
        sumBy { it.length }

}
