/*
 * Masks a string by XORing up to PADSIZE of its chars with the SHA-1 digest of fixed key bytes,
 * and formats byte arrays as hex. One static MessageDigest serves every call and is reset before
 * each digest.
 */
package com.teltario.newaa.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SecurityUtil {
    public static int PADSIZE = 20;

    private static MessageDigest md;
    static {
        try {
            // If this lookup throws, md stays null and each later encode call fails at md.reset().
            md = MessageDigest.getInstance("SHA1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // XORs the first PADSIZE chars of the input with the SHA-1 digest of a fixed key
    public static String encode(final String plainStr) {
        final BigInteger key = new BigInteger("0");
        byte[] bkey = key.toByteArray();
        byte[] padding = new byte[PADSIZE];
        int i = 0;

        try {
            // Shorter input ends the copy through the caught exception, so the remaining padding
            // stays zero and those output chars come straight from the digest.
            for (i = 0; i < PADSIZE; i++) {
                padding[i] = (byte) plainStr.charAt(i);
            }
        } catch (StringIndexOutOfBoundsException sioe) {
            // do nothing
        }

        byte[] pstr = new byte[PADSIZE];

        md.reset();
        md.update(bkey);
        byte[] ebkey = md.digest();

        String encStr = "";
        for (i = 0; i < PADSIZE; i++) {
            // A negative XOR result sign-extends, so the char can exceed 0xFF; e.g. byte -128 ^
            // 0x41 gives -63, which becomes char 0xFFC1.
            Character c = Character.valueOf((char) (padding[i] ^ ebkey[i]));
            encStr = encStr + Character.toString(c);
        }
        return encStr;
    }

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking maps a negative byte into 0..255; e.g. -1 becomes 255 and gives "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
