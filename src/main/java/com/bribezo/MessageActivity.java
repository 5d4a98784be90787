/*
 * Shows the message_activity layout in full screen. It defines no buttons, listeners or other
 * behavior of its own.
 */
package com.bribezo;

import android.os.Bundle;
import android.view.WindowManager;

public class MessageActivity extends SiempreAtentoActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.message_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
  
}
