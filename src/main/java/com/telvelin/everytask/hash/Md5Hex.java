/*
 * Turns a string, encoded with the platform default charset, into its MD5 digest as 32 lowercase
 * hex characters.
 */
package com.telvelin.everytask.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hex {

    public static String hash(String s) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(s.getBytes());
        byte[] bytes = m.digest();
        String hash = "";
        String hex = "";
        for(int i = 0; i < bytes.length; i++) {
            // Masking drops sign extension, so byte -1 gives "ff" and not "ffffffff"; byte 0x0a
            // gives "a", which is padded below to "0a".
            hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length() == 1) {
                hash += "0" + hex;
            }
            else {
                hash += hex;
            }
        }
        return hash;
    }
}
