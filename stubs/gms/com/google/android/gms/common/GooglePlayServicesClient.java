// Stand-in for Google Play services' GooglePlayServicesClient (old client API, which no registry
// serves): the callbacks that a client reports to.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * This stub declares only connect and disconnect; the real interface also has isConnected and
 * listener registration.
 */
public interface GooglePlayServicesClient {

  void connect();

  void disconnect();

  interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onDisconnected();
  }

  interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }
}
