/*
 * sha1 and checkSha1 go through digest and hex. encrypt and decrypt both get their cipher from
 * cipher(), which derives the key from the password with digest, so the same password always gives
 * the same key and only the IV differs between encryptions. A missing algorithm becomes an
 * IllegalStateException, while decrypt turns every bad input into null.
 */
package com.aldabex.take.notes.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password helpers: a note password is stored as its SHA-1 hex; a document password is stored
 * encrypted with the note password (AES-GCM, key = SHA-256 of the note password, random IV in
 * front, Base64). Every method passes null through.
 */
public final class CryptoUtils {
    /**
     * 12 bytes is the standard GCM nonce length; encrypt writes the IV ahead of the ciphertext and
     * decrypt reads it back from there.
     */
    private static final int IV_LENGTH = 12;

    private CryptoUtils() {
    }

    public static String sha1(String text) {
        if (text == null) return null;
        // Always 40 lower-case hex characters, since SHA-1 gives 20 bytes.
        return hex(digest("SHA-1", text));
    }

    /** True when the password matches the stored hash, or when there is no stored hash. */
    public static boolean checkSha1(String password, String hash) {
        if (hash == null) return true;
        // The comparison ignores case, so a hash stored in upper-case hex still matches.
        return password != null && hash.equalsIgnoreCase(sha1(password));
    }

    public static String encrypt(String text, String password) {
        if (text == null || password == null) return null;
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call means the same text and password encrypt to a different
            // string each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, iv);
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the ciphertext, with the 16-byte GCM tag at its
            // end; five bytes of text give 12 + 5 + 16 = 33 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            // NO_WRAP keeps the string on one line and matches the flag decrypt decodes with.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns null when the text is null, the password is null, or the password is wrong. */
    public static String decrypt(String text, String password) {
        if (text == null || password == null) return null;
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Input no longer than the IV holds no ciphertext and is refused before decrypting;
            // input slightly longer but without a full tag fails in doFinal and also returns null.
            if (in.length <= IV_LENGTH) return null;
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(in, IV_LENGTH));
            // A wrong password gives a different key, so the tag check fails with an
            // AEADBadTagException, which is caught below and returned as null.
            byte[] body = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(body, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // SHA-256 gives 32 bytes, so the key is AES-256; the tag length is 128 bits.
        cipher.init(mode, new SecretKeySpec(digest("SHA-256", password), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Each byte is written unsigned as two lower-case hex digits.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
