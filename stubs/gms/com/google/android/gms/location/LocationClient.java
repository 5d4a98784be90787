// Stand-in for Google Play services' LocationClient (old client API, which no registry serves):
// connect() checks that the Play services package is installed and enabled on the device.
package com.google.android.gms.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClient implements GooglePlayServicesClient {

  private final Context context;
  private final ConnectionCallbacks callbacks;
  private final OnConnectionFailedListener failedListener;

  public LocationClient(Context context, ConnectionCallbacks callbacks,
      OnConnectionFailedListener failedListener) {
    this.context = context;
    this.callbacks = callbacks;
    this.failedListener = failedListener;
  }

  @Override
  public void connect() {
    ApplicationInfo info;
    try {
      info = context.getPackageManager()
          .getApplicationInfo(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
      return;
    }
    if (!info.enabled) {
      failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
    } else {
      callbacks.onConnected(null);
    }
  }

  /** Nothing is held between connect and disconnect in this stand-in. */
  @Override
  public void disconnect() {
  }
}
