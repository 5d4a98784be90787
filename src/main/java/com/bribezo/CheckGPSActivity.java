/*
 * Keeps the user on a screen until both the GPS and network location providers are enabled, then
 * finishes. One button opens the system location settings and another rechecks, showing a message
 * if the check fails. onResume rechecks silently, so coming back from settings with both providers
 * on closes the screen without any tap.
 */
package com.bribezo;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bribezo.application.Application;

public class CheckGPSActivity extends SiempreAtentoActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.check_gps_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Application.initialize(this);

    Button btnEnableGPS = (Button) findViewById(R.id.btnEnableGPS);
    btnEnableGPS.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        enableGPS();
      }
    });

    Button btnVerifyGPS = (Button) findViewById(R.id.btnVerifyGPS);
    btnVerifyGPS.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        verifyGPS(true);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The check is silent here because it runs on every return, including the return from the
    // location settings screen opened by enableGPS.
    verifyGPS(false);
  }

  // ------------------------------------------------------
  // VerifyGPS
  // ------------------------------------------------------
  private void verifyGPS(boolean showMessage) {
    // If GPS is enabled
    if (isGPSEnabled()) {
      // Finish this activity
      finish();
    } else {
      // Show GPS not enabled message.
      if (showMessage) {
        Application.showMessage("El GPS no está habilitado");
      }
    }
  }

  // ------------------------------------------------------
  // Enable GPS
  // ------------------------------------------------------
  private void enableGPS() {
    // The settings screen starts without this activity finishing, so this activity resumes
    // afterward and onResume checks again.
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivity(intent);

  }

  // ------------------------------------------------------
  // IsGPSEnabled
  // ------------------------------------------------------
  private boolean isGPSEnabled() {
    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // Each flag starts false, so a provider whose query throws counts as disabled.
    boolean gps_enabled = false, network_enabled = false;
    try {
      gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception ex) {
    }
    try {
      // Example: GPS on but network off gives true && false, so the check fails and the screen
      // stays open.
      network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception ex) {
    }

    // GPS counts as enabled only if both gps and network providers are enabled
    return gps_enabled && network_enabled;
  }
}
