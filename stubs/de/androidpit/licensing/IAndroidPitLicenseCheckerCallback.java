// Stand-in for the AndroidPIT licensing library (not served): the callback the checker answers.
package de.androidpit.licensing;

public interface IAndroidPitLicenseCheckerCallback {
    void allow();

    void dontAllow();

    void applicationError(AndroidPitLicenseCheckCode errorCode);
}
