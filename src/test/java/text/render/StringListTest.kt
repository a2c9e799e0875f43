/*
 * Tests how StringList splits words into a requested number of groups: extra words go to the
 * earliest groups, surplus groups stay empty, and zero groups give none.
 */
package text.render

import org.junit.Assert.assertEquals
import org.junit.Test

class StringListTest {

    @Test
    fun splitsWordsIntoGroupsWithTheRemainderFirst() {
        val words = StringList().apply { addWords("a  b c d e") }
        assertEquals(listOf("a b", "c d", "e"), words.splitIntoGroups(3))
        assertEquals(listOf("a", "b", "c", "d", "e", ""), words.splitIntoGroups(6))
    }

    @Test
    fun noGroupsGiveNoLines() {
        assertEquals(emptyList<String>(), StringList(listOf("a", "b")).splitIntoGroups(0))
    }
}
