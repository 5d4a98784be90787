/*
 * Base activity behind the app's screens. Each resume records the activity through
 * Application.setCurrentActivity. applyBehavior dims a button while it is touched and leaves the
 * touch to the button. One progressDialog field is shared by showMessageInProgress, which opens
 * it, and closeProgressDialog, which dismisses it.
 */
package com.bribezo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bribezo.application.Application;

/**
 * Base de todas las actividades: registra la actividad mostrada, el aspecto de los botones
 * pulsados y el dialogo de progreso.
 */
public class SiempreAtentoActivity extends Activity {

  private ProgressDialog progressDialog;

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on every resume, not only on create, so the recorded activity follows whichever
    // screen returns to the front.
    Application.setCurrentActivity(this);
  }

  // ------------------------------------------------------
  // Pressed look: dimmed while pressed, the click still fires
  // ------------------------------------------------------
  protected void applyBehavior(Button button) {
    button.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setAlpha(1f);
        }
        // Returning false leaves the touch unconsumed, so the button still handles it and fires
        // its click after the alpha change.
        return false;
      }
    });
  }

  // ------------------------------------------------------
  // Progress dialog
  // ------------------------------------------------------
  protected void showMessageInProgress() {
    // The dialog is indeterminate and not cancelable, so the back key cannot close it and only
    // closeProgressDialog does. A second call overwrites the field, and a later close dismisses
    // only the newest dialog.
    progressDialog = ProgressDialog.show(this, null, "Por favor espere...", true, false);
  }

  protected void closeProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      // Clearing the field makes a repeated close do nothing.
      progressDialog = null;
    }
  }
}
