/*
 * Stand-in for crypto.BlockCipher, the obfuscator's runtime that decrypts hidden strings in place,
 * one block of chars at a time. It decrypts nothing: the block is left as it was.
 */
package crypto;

public final class BlockCipher {

    private BlockCipher() {
    }

    /** Leaves block unchanged; key and decrypt are not used. */
    public static void transform(char[] block, int[] key, boolean decrypt) {
    }
}
