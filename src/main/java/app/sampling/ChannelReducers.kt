/*
 * Maps one sample per source channel onto a different number of output channels. The constructor
 * picks a selector from the source channel count. Given an output channel count, the selector
 * returns a reader that takes an output channel index and returns that output's sample. The sample
 * is copied from one source slot, combined from several slots with AudioMixer.mix, or 0 for
 * indices the mapping leaves silent. Readers keep the array reference and index it on every call,
 * so refilling the same buffer and calling them again yields the new values.
 */
package app.sampling

import audio.AudioMixer

/**
 * channelBuffer is read from slot 0 upward, one slot per source channel. channelCount only picks
 * the selector and, in DefaultBoundedIndex, gates index 6. It is never compared with
 * channelBuffer.size, so the buffer must hold every slot the chosen mapping reads.
 */
class ChannelReducers(channelBuffer: ShortArray, channelCount: Int) {
    companion object

    /**
     * Four outputs from five sources. Indices 0, 1 and 3 copy slots 0, 1 and 3, index 5 reads slot
     * 4, and indices 2 and 4 return 0.
     */
    private class SextIndexPick(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            3 -> buffer[3]
            5 -> buffer[4]
            else -> 0
        }
    }

    /**
     * Three outputs from five sources. Index 0 mixes slots 0 and 3, index 1 mixes slots 1 and 4,
     * and index 2 mixes those two results again, so slot 2 is never read. For [a, b, c, d, e],
     * index 2 is mix(mix(a, d), mix(b, e)).
     */
    private class SextTripleReduce(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[3]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[4]).toShort()
            2 -> AudioMixer.mix(
                AudioMixer.mix(buffer[0], buffer[3]).toShort(),
                AudioMixer.mix(buffer[1], buffer[4]).toShort()
            ).toShort()

            else -> 0
        }
    }

    /**
     * Two outputs using the same slot pairs as the three-output case, so slot 2 is dropped.
     */
    private class SextPairReduce(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[3]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[4]).toShort()
            else -> 0
        }
    }

    private class SextGuardedIndex(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            in 0..4 -> buffer[idx]
            else -> 0
        }
    }

    private class ReduceAllSext(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Ignores the index and folds every slot left to right: mix(mix(s0, s1), s2) and so on. A
         * one-slot buffer returns that slot without calling mix. An empty buffer makes reduce
         * throw UnsupportedOperationException.
         */
        override fun invoke(p1: Int): Short = buffer.reduce { acc, short ->
            AudioMixer.mix(acc, short).toShort()
        }
    }

    private class SextSelector(private val buffer: ShortArray) : (Int) -> (Int) -> Short {
        /**
         * Output counts of five and up use the guarded reader. It passes indices 0 to 4 through
         * and returns 0 for all others.
         */
        override fun invoke(outCount: Int): (Int) -> Short = when (outCount) {
            1 -> ReduceAllSext(buffer)
            2 -> SextPairReduce(buffer)
            3 -> SextTripleReduce(buffer)
            4 -> SextIndexPick(buffer)
            else -> SextGuardedIndex(buffer)
        }
    }

    private class ReduceFirstThree(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Index 2 folds every slot in the buffer, not a fixed pair. With a two-slot buffer [l, r]
         * that gives mix(l, r).
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            2 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            else -> 0
        }
    }

    private class IndexPick(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Serves both the two- and four-output cases. Slots 0 and 1 appear at indices 0 and 1 and
         * again at 3 and 4, while index 2 returns 0.
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            3 -> buffer[0]
            4 -> buffer[1]
            else -> 0
        }
    }

    private class ReduceAllPair(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Same left fold over all slots as ReduceAllSext, with the index ignored.
         */
        override fun invoke(p1: Int): Short = buffer.reduce { acc, short ->
            AudioMixer.mix(acc, short).toShort()
        }
    }

    private class MixedIndexPick(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Indices 2, 3 and 6 each recompute the full fold, and indices 4 and 5 repeat slots 0 and
         * 1.
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            2 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            3 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            4 -> buffer[0]
            5 -> buffer[1]
            6 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            else -> 0
        }
    }

    private class PairSelector(private val buffer: ShortArray) : (Int) -> (Int) -> Short {
        /**
         * Output counts of 5 and above share MixedIndexPick, as do zero and negative counts
         * through the else branch.
         */
        override fun invoke(outCount: Int): (Int) -> Short = when (outCount) {
            1 -> ReduceAllPair(buffer)
            2 -> IndexPick(buffer)
            3 -> ReduceFirstThree(buffer)
            4 -> IndexPick(buffer)
            5 -> MixedIndexPick(buffer)
            else -> MixedIndexPick(buffer)
        }
    }

    private class ReduceAllQuad(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(p1: Int): Short = buffer.reduce { acc, short ->
            AudioMixer.mix(acc, short).toShort()
        }
    }

    /**
     * Pairs slot 0 with slot 2 and slot 1 with slot 3. For [10, 20, 30, 40], index 1 is mix(20,
     * 40).
     */
    private class QuadPairReduce(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[2]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[3]).toShort()
            else -> 0
        }
    }

    private class QuadTripleReduce(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[2]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[3]).toShort()
            // Index 2 mixes the two pair results, so all four slots feed it.
            2 -> AudioMixer.mix(
                AudioMixer.mix(buffer[0], buffer[2]).toShort(),
                AudioMixer.mix(buffer[1], buffer[3]).toShort()
            ).toShort()

            else -> 0
        }
    }

    private class QuadValueAt(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Reads slot idx with no range check. An index past the end of the buffer throws
         * ArrayIndexOutOfBoundsException.
         */
        override fun invoke(idx: Int): Short = buffer[idx]
    }

    private class QuadMixedPick(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            2 -> AudioMixer.mix(buffer[0], buffer[1]).toShort()
            3 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            4 -> buffer[2]
            5 -> buffer[3]
            6 -> AudioMixer.mix(buffer[2], buffer[3]).toShort()
            else -> 0
        }
    }

    private class QuadSelector(private val buffer: ShortArray) : (Int) -> (Int) -> Short {
        /**
         * Five, six and larger output counts all use QuadMixedPick. In that reader, index 2 mixes
         * samples 0 and 1 and index 6 mixes samples 2 and 3.
         */
        override fun invoke(outCount: Int): (Int) -> Short = when (outCount) {
            1 -> ReduceAllQuad(buffer)
            2 -> QuadPairReduce(buffer)
            3 -> QuadTripleReduce(buffer)
            4 -> QuadValueAt(buffer)
            5 -> QuadMixedPick(buffer)
            6 -> QuadMixedPick(buffer)
            else -> QuadMixedPick(buffer)
        }
    }

    private class TripleIndexPick(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Index 3 folds all slots, and indices 4 to 6 repeat slots 0 to 2 unmixed.
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            2 -> buffer[2]
            3 -> buffer.reduce { acc, short -> AudioMixer.mix(acc, short).toShort() }
            4 -> buffer[0]
            5 -> buffer[1]
            6 -> buffer[2]
            else -> 0
        }
    }

    private class PairReduce(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Slot 2 is mixed into both index 0 and index 1. Index 2 returns 0, and indices 3 and 4
         * copy slots 0 and 1 unmixed.
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[2]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[2]).toShort()
            3 -> buffer[0]
            4 -> buffer[1]
            else -> 0
        }
    }

    private class TripleValueAt(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Direct slot read for three outputs, with the same missing range check as QuadValueAt.
         */
        override fun invoke(idx: Int): Short = buffer[idx]
    }

    private class MidReduce(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Two outputs from three sources, with slot 2 mixed into each side. For [a, b, c] this
         * gives mix(a, c) and mix(b, c).
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[2]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[2]).toShort()
            else -> 0
        }
    }

    private class ReduceAllTriple(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(p1: Int): Short = buffer.reduce { acc, short ->
            AudioMixer.mix(acc, short).toShort()
        }
    }

    private class TripleSelector(private val buffer: ShortArray) : (Int) -> (Int) -> Short {
        /**
         * Output count 4 uses PairReduce, whose index 2 is silent. Counts of 5 and above share
         * TripleIndexPick.
         */
        override fun invoke(outCount: Int): (Int) -> Short = when (outCount) {
            1 -> ReduceAllTriple(buffer)
            2 -> MidReduce(buffer)
            3 -> TripleValueAt(buffer)
            4 -> PairReduce(buffer)
            5 -> TripleIndexPick(buffer)
            else -> TripleIndexPick(buffer)
        }
    }

    private class ReduceAllDefault(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Same left fold over all slots as ReduceAllSext, so every slot past index 5 is also
         * included.
         */
        override fun invoke(p1: Int): Short = buffer.reduce { acc, short ->
            AudioMixer.mix(acc, short).toShort()
        }
    }

    /**
     * Four outputs from six or more sources. Index 3 reads slot 4, index 5 reads slot 5, and
     * indices 2 and 4 return 0, so slots 2 and 3 are never read.
     */
    private class DefaultIndexPick(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> buffer[0]
            1 -> buffer[1]
            3 -> buffer[4]
            5 -> buffer[5]
            else -> 0
        }
    }

    private class DefaultTripleReduce(private val buffer: ShortArray) : (Int) -> Short {
        /**
         * Pairs slot 0 with slot 4 and slot 1 with slot 5. Index 2 mixes both pair results.
         */
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[4]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[5]).toShort()
            2 -> AudioMixer.mix(
                AudioMixer.mix(buffer[0], buffer[4]).toShort(),
                AudioMixer.mix(buffer[1], buffer[5]).toShort()
            ).toShort()

            else -> 0
        }
    }

    /**
     * Same slot pairs as DefaultTripleReduce, without the combined third output.
     */
    private class DefaultPairReduce(private val buffer: ShortArray) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            0 -> AudioMixer.mix(buffer[0], buffer[4]).toShort()
            1 -> AudioMixer.mix(buffer[1], buffer[5]).toShort()
            else -> 0
        }
    }

    private class DefaultBoundedIndex(
        private val buffer: ShortArray,
        private val channelCount: Int
    ) : (Int) -> Short {
        override fun invoke(idx: Int): Short = when (idx) {
            in 0..5 -> buffer[idx]
            // Slot 6 is read only when channelCount is at least 7. A six-channel source therefore
            // gives 0 at index 6 instead of reading slot 6.
            6 -> if (channelCount >= 7) buffer[6] else 0
            else -> 0
        }
    }

    private class DefaultSelector(
        private val buffer: ShortArray,
        private val channelCount: Int
    ) : (Int) -> (Int) -> Short {
        /**
         * Output counts of 5 and above, and zero or negative counts, fall to DefaultBoundedIndex,
         * the only reader that also receives channelCount.
         */
        override fun invoke(outCount: Int): (Int) -> Short = when (outCount) {
            1 -> ReduceAllDefault(buffer)
            2 -> DefaultPairReduce(buffer)
            3 -> DefaultTripleReduce(buffer)
            4 -> DefaultIndexPick(buffer)
            else -> DefaultBoundedIndex(buffer, channelCount)
        }
    }


    private class FirstSampler(private val buffer: ShortArray) : (Int) -> (Int) -> Short {
        /**
         * The output count is ignored, and every index returns slot 0, so one source sample is
         * copied to all outputs.
         */
        override fun invoke(p1: Int): (Int) -> Short = FirstValueReader(buffer)
        private class FirstValueReader(private val buffer: ShortArray) : (Int) -> Short {
            override fun invoke(p1: Int): Short = buffer[0]
        }
    }

    // Chosen by the source channel count; given an output channel count it yields
    // the reader that returns the sample for each output channel index.
    val reducers: (Int) -> (Int) -> Short = run {
        // Channel counts of 6 or more, and also 0 or negative values, take DefaultSelector. For
        // example, channelCount 4 with output count 2 gives index 0 = mix(slot 0, slot 2).
        when (channelCount) {
            1 -> FirstSampler(channelBuffer)
            2 -> PairSelector(channelBuffer)
            3 -> TripleSelector(channelBuffer)
            4 -> QuadSelector(channelBuffer)
            5 -> SextSelector(channelBuffer)
            else -> DefaultSelector(channelBuffer, channelCount)
        }
    }

}
