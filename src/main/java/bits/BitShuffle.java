package bits;

import org.bouncycastle.math.raw.Bits;

public class BitShuffle {
    /**
     * Regroups the bits of <code>z</code> with a series of delta swaps and stores
     * the odd bits at position i and the even bits, shifted left by one, at position i+1.
     */
    public static void unshuffleBits(final long z, long bitMatrix4x4[], final int i) {
        long v = z;
        v = Bits.bitPermuteStep(v, 0x00000000FFFF0000L, 16);
        v = Bits.bitPermuteStep(v, 0x0000FF000000FF00L, 8);
        v = Bits.bitPermuteStep(v, 0x00F000F000F000F0L, 4);
        v = Bits.bitPermuteStep(v, 0x0C0C0C0C0C0C0C0CL, 2);
        v = Bits.bitPermuteStep(v, 0x2222222222222222L, 1);
        // bitMatrix4x4 needs at least i+2 slots. Both entries keep only odd bit positions; the
        // left shift moves the even bits onto them.
        bitMatrix4x4[i    ] = v & 0xAAAAAAAAAAAAAAAAL;
        bitMatrix4x4[i + 1] = (v<<1) & 0xAAAAAAAAAAAAAAAAL;
    }

}
