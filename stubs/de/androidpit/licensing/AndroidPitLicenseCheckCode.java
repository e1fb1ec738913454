// Stand-in for the AndroidPIT licensing library (not served): the error codes of a failed check.
package de.androidpit.licensing;

public enum AndroidPitLicenseCheckCode {
}
