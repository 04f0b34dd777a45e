package net.cytenix.alphacomm.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption with a fixed app key, used to carry the login state through a checkout return
 * link. The cipher text is written as lowercase hex: URL-encoding leaves it unchanged, so the
 * link can be read back without decoding, and it never contains the '_' that separates the order
 * suffix.
 */
public final class DESCrypt {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";
    /**
     * DES key, exactly 8 bytes.
     */
    private static final byte[] KEY = {'a', 'C', '0', 'm', 'K', '3', 'y', '8'};
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private DESCrypt() {
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
        return toHex(cipher.doFinal(text.getBytes(CHARSET)));
    }

    public static String decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
        return new String(cipher.doFinal(fromHex(hex)), CHARSET);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * A non-hex pair throws NumberFormatException.
     */
    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
