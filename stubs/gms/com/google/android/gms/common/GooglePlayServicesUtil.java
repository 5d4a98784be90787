// Stand-in for Google Play services' GooglePlayServicesUtil (old client API, which no registry
// serves): the error dialog, whose button opens the store page of Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayServicesUtil {

  public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

  public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
    String message;
    if (errorCode == ConnectionResult.SERVICE_MISSING) {
      message = "Los servicios de Google Play no están instalados.";
    } else if (errorCode == ConnectionResult.SERVICE_DISABLED) {
      message = "Los servicios de Google Play están deshabilitados.";
    } else {
      message = "Los servicios de Google Play deben actualizarse.";
    }
    return new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton("Obtener", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode);
          }
        })
        .create();
  }
}
