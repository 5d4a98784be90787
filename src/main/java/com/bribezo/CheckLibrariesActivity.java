/*
 * Checks that Google Play services can be reached by connecting a LocationClient, and moves on to
 * SplashActivity once it connects. Each onResume shows a checking view and builds a fresh client,
 * and onPause disconnects it. If the connection fails because the service is missing, outdated or
 * disabled, the view switches to an update prompt and the Play services error dialog opens. The
 * update button reuses the stored error code, so it reopens the same dialog.
 */
package com.bribezo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.bribezo.application.Application;

public class CheckLibrariesActivity extends SiempreAtentoActivity implements
    GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

  LocationClient mLocationClient;
  /**
   * Starts as the update-required code, so the update button has a code to pass to the error
   * dialog even before any failure is reported.
   */
  int errorCode = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;

  // ------------------------------------------------------
  // onConnected, onDisconnected, onConnectionFailed
  // ------------------------------------------------------

  @Override
  public void onConnected(Bundle dataBundle) {
    // The client only serves as a probe, so it is dropped before leaving. onPause would also
    // disconnect it.
    disconnect();
    startApplication();
  }

  private void startApplication() {
    Intent intent = new Intent(this, SplashActivity.class);
    startActivity(intent);
    // Finishing removes this check from the back stack, so Back from the splash screen does not
    // return here.
    finish();
  }

  @Override
  public void onDisconnected() {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Application.log("GP-CONECTION FAILED - Has resolution:"
        + connectionResult.hasResolution() + " - Error:"
        + connectionResult.getErrorCode());
    errorCode = connectionResult.getErrorCode();
    // Any other error code leaves the checking view showing, with the progress bar still visible
    // and no update button.
    if (errorCode == ConnectionResult.SERVICE_MISSING
        || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        || errorCode == ConnectionResult.SERVICE_DISABLED) {
      updateLibraries();
    }

  }

  // ------------------------------------------------------
  // GUI
  // ------------------------------------------------------
  private void updateLibrariesGui() {
    TextView textView = (TextView) findViewById(R.id.txtMessage);
    textView.setText(R.string.update_libraries);

    View progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.GONE);

    View btnUpdateLibraries = findViewById(R.id.btnUpdateLibraries);
    btnUpdateLibraries.setVisibility(View.VISIBLE);
  }

  private void checkingLibrariesGui() {
    TextView textView = (TextView) findViewById(R.id.txtMessage);
    textView.setText(R.string.checking_libraries);

    View progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);

    View btnUpdateLibraries = findViewById(R.id.btnUpdateLibraries);
    btnUpdateLibraries.setVisibility(View.GONE);
  }

  private void updateLibraries() {
    updateLibrariesGui();
    // Request code 1 goes with the dialog. If the dialog leads to another activity, returning to
    // this one triggers onResume, which checks again with a new client.
    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1);
    dialog.show();
  }

  // ------------------------------------------------------
  // onCreate, onResume, onPause
  // ------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.check_libraries_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Application.initialize(this);

    // ------------------------------------------------------
    // Update Libraries
    // ------------------------------------------------------
    Button btnUpdateLibraries = (Button) findViewById(R.id.btnUpdateLibraries);
    btnUpdateLibraries.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateLibraries();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    verifyLibraries();
  }

  @Override
  public void onPause() {
    super.onPause();
    disconnect();
  }

  // ------------------------------------------------------
  // VerifyLibraries and Disconnect
  // ------------------------------------------------------

  private void disconnect() {
    // Errors from disconnecting are swallowed, so both onPause and onConnected can call this
    // whatever state the client is in.
    try {
      if (mLocationClient != null) {
        mLocationClient.disconnect();
      }
    } catch (Exception e) {
    }

  }

  private void verifyLibraries() {
    checkingLibrariesGui();
    // A new client is built on each resume because the previous one was disconnected in onPause.
    // This activity serves as both the connection callback and the failure callback.
    mLocationClient = new LocationClient(this, this, this);
    mLocationClient.connect();
  }
}
