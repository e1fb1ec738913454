// Stand-in for the AndroidPIT licensing library (not served). No licence server can be reached
// here, so every check is refused: checkAccess answers dontAllow on the main thread, as the real
// checker answers after asking its server.
package de.androidpit.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.ServerManagedPolicy;

public class AndroidPitLicenseChecker {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores every argument: no key, package name or policy takes part in the answer.
     */
    public AndroidPitLicenseChecker(Context context, String packageName, String androidPitPublicKey,
                                    ServerManagedPolicy policy, String googlePublicKey) {
    }

    public void checkAccess(final IAndroidPitLicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
