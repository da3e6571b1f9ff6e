package np.com.nepalipatro.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * AES-128 in CBC mode with a fixed iv and key (16 ASCII characters each, see Constants), for the
 * encrypted texts the servers send (suva sait, panchanga, blog content).
 * <p>
 * Format read by decrypt: lowercase or uppercase hex of the ciphertext of AES/CBC/NoPadding, whose
 * plaintext was padded with zero bytes to a multiple of 16 bytes. decrypt returns the plaintext
 * bytes with the trailing zero bytes removed.
 * <p>
 * The callers store the text reversed and the plaintext is base64, so a server produces a stored
 * text as: base64 of the UTF-8 text, zero-padded to a multiple of 16 bytes, AES/CBC/NoPadding with
 * the iv and key as ASCII bytes, hex of the ciphertext, the hex string reversed. The callers read
 * it back with reverse, decrypt, new String, Utils.base64Decode.
 */
public class MCrypt {

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;

    public MCrypt(String iv, String key) {
        this.ivSpec = new IvParameterSpec(iv.getBytes(ASCII));
        this.keySpec = new SecretKeySpec(key.getBytes(ASCII), "AES");
    }

    /**
     * Throws on empty or malformed hex, a length that is not a whole number of blocks, or a wrong
     * key size.
     */
    public byte[] decrypt(String hex) throws Exception {
        if (hex == null || hex.length() == 0) {
            throw new Exception("Empty string");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] plain = cipher.doFinal(ByteString.decodeHex(hex).toByteArray());
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        byte[] trimmed = new byte[end];
        System.arraycopy(plain, 0, trimmed, 0, end);
        return trimmed;
    }
}
