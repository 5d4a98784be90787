// Stand-in for Google Play services' ConnectionResult (old client API, which no registry serves):
// only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {

  public static final int SERVICE_MISSING = 1;
  public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
  public static final int SERVICE_DISABLED = 3;

  private final int errorCode;

  public ConnectionResult(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  /** This stand-in has no resolution to start: the user fixes it from the error dialog. */
  public boolean hasResolution() {
    // Always false here; the real class returns true when the result carries a resolution intent.
    return false;
  }
}
