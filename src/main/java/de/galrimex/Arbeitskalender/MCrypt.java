/*
 * Encrypts strings with AES in CBC mode using PKCS5 padding, and turns bytes into lowercase hex.
 * The key is generated in the constructor and kept only inside the cipher. Each MCrypt instance
 * therefore encrypts with its own key. The class also builds a device string from the build
 * fields.
 */
package de.galrimex.Arbeitskalender;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Encrypts the values LicenseCheckActivity stores after an allowed check, with an AES key made
 * anew for each instance.
 */
public class MCrypt {
    private final Cipher cipher;

    public MCrypt() throws GeneralSecurityException {
        // A 128-bit key is requested; getInstance throws GeneralSecurityException if AES is not
        // available.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        // The text is encoded as UTF-8; PKCS5 padding pads the result to a multiple of 16 bytes,
        // so 5 bytes of input give 16 bytes of output.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        // Two digits per byte, using the byte's unsigned value: -1 becomes "ff" and 10 becomes
        // "0a".
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * The device's identity from its build fields.
     */
    public static String deviceIDS() {
        // The fields are joined without separators.
        return Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
    }
}
