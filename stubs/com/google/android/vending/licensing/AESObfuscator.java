// Stand-in for the Play licensing library's obfuscator (not served): holds what the app passes in.
// The licence check built on it always refuses; see de.androidpit.licensing.AndroidPitLicenseChecker.
package com.google.android.vending.licensing;

public class AESObfuscator {
    /**
     * Ignores every argument; the Play library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
