// Stand-in for the Play licensing library's policy (not served): no licence server is asked, and
// the checker that takes this policy always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    /**
     * Ignores both arguments; the Play library's policy uses them to keep the last server answer
     * in shared preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
