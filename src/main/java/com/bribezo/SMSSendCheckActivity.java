/*
 * Adds nothing beyond the base activity's creation and sets no layout.
 */
package com.bribezo;

import android.os.Bundle;

public class SMSSendCheckActivity extends SiempreAtentoActivity {

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      }
}
