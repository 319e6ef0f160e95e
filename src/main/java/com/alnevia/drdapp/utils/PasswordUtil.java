/*
 * generate draws a new random salt on every call, so the same password gives a different string
 * each time. verify reads the salt back from the first 32 hex digits, hashes the password again
 * with that salt and compares the results. The full string is 96 lowercase hex digits: 32 for the
 * 16-byte salt, then 64 for the 32-byte SHA-256 of the salt followed by the password.
 */
package com.alnevia.drdapp.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salted SHA-256 password hashes, written as the salt and the digest in hex, salt first.
 */
public class PasswordUtil {
    private static final int SALT_LENGTH = 16;
    private static final int DIGEST_LENGTH = 32;

    public static String generate(String password) {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        return hash(salt, password);
    }

    public static boolean verify(String password, String hashed) {
        // Null, a wrong length, uppercase or non-hex input returns false here, so the parseInt
        // calls below never see bad digits.
        if (hashed == null || !hashed.matches("[0-9a-f]{" + 2 * (SALT_LENGTH + DIGEST_LENGTH) + "}")) {
            return false;
        }
        byte[] salt = new byte[SALT_LENGTH];
        for (int i = 0; i < SALT_LENGTH; i++) {
            salt[i] = (byte) Integer.parseInt(hashed.substring(2 * i, 2 * i + 2), 16);
        }
        // Comparing the whole strings checks the salt and the digest together.
        return MessageDigest.isEqual(hashed.getBytes(), hash(salt, password).getBytes());
    }

    private static String hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt goes into the digest before the password bytes, so the hash is SHA-256 of
            // salt followed by password.
            digest.update(salt);
            return toHex(salt) + toHex(digest.digest(password.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        // Pads to two digits per byte, so a salt that begins with 0x00 still gives 32 digits and
        // the split in verify stays aligned.
        return String.format("%0" + 2 * bytes.length + "x", new BigInteger(1, bytes));
    }
}
