/*
 * Start-up screen. It initializes Application, loads the properties file from app-private storage
 * and always opens the GPS check for a result first. Each result decides the next step from the
 * stored user id. Without a user id it opens registration; with one it sends the service broadcast
 * and opens the messages screen.
 */
package com.bribezo;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.bribezo.application.Application;

import java.io.File;

/**
 * Arranque: carga la configuración, pide el GPS y el registro, y lanza el servicio de la
 * aplicación.
 */
public class SplashActivity extends SiempreAtentoActivity {

  private static final int REQUEST_GPS = 1;
  private static final int REQUEST_CONFIG = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Application.initialize(this);
    Application.load(new File(getFilesDir(), Application.APPLICATION_PROPERTIES).getPath());

    startActivityForResult(new Intent(this, CheckGPSActivity.class), REQUEST_GPS);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A user counts as registered when a non-empty user id is stored. resultCode is never read, so
    // cancelling either screen leads down the same path.
    boolean registered = !getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE)
        .getString(Application.PARAM_USER_ID, "").equals("");
    // After the GPS check with no user id, registration opens and the splash stays. After
    // registration that still stored no user id, only finish runs.
    if (requestCode == REQUEST_GPS && !registered) {
      startActivityForResult(new Intent(this, ConfigActivity.class), REQUEST_CONFIG);
      return;
    }
    if (registered) {
      sendBroadcast(new Intent(Application.CUSTOM_INTENT_APPLICATION_SERVICE));
      startActivity(new Intent(this, MessageActivity.class));
    }
    finish();
  }
}
