/*
 * Shows the terms screen only until they are accepted. If the SIEMPREATENTO preferences already
 * hold acceptTC as YES, it passes straight to CheckLibrariesActivity and finishes. Otherwise it
 * waits for the OK button, stores YES and makes the same move. Display size, density and pixel
 * dimensions are logged on every creation.
 */
package com.bribezo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bribezo.application.Application;

public class EulaActivity extends SiempreAtentoActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.eula_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    viewSpecifications();
    
    SharedPreferences settings = getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE);
    String acceptTC = settings.getString("acceptTC", "");
    if (acceptTC.equals("YES")) {
      Intent intent = new Intent(EulaActivity.this, CheckLibrariesActivity.class);
      startActivity(intent);
      finish();
    } else {
      // Application.initialize runs only on this path, because the accepted path leaves before
      // reaching it.
      Application.initialize(this);
      
      Button btn = (Button) findViewById(R.id.btnOk);
      btn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          acceptTC();
        }
      });
      applyBehavior(btn);
    }
  }

  private void viewSpecifications() {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    int h = displaymetrics.heightPixels;
    int w = displaymetrics.widthPixels;

    String ss = "nose";
    // Masking keeps only the size bits of screenLayout. A size outside the four cases leaves ss at
    // its starting value.
    switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        ss = "small";
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        ss = "normal";
        break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        ss = "large";
        break;
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        ss = "xlarge";
        break;
    }    

    int density= getResources().getDisplayMetrics().densityDpi;
    String densityStr = "";
    // Example: a densityDpi of 320 matches DENSITY_XHIGH and logs XHDPI. A value with no matching
    // case leaves densityStr empty in the log.
    switch(density)
    {
    case DisplayMetrics.DENSITY_LOW:
     densityStr="LDPI";
     break;
    case DisplayMetrics.DENSITY_MEDIUM:
       densityStr="MDPI";     
       break;
    case DisplayMetrics.DENSITY_HIGH:
         densityStr="HDPI";
         break;
    case DisplayMetrics.DENSITY_XHIGH:
         densityStr="XHDPI";
         break;
    case DisplayMetrics.DENSITY_400:
         densityStr="400";
         break;
    case DisplayMetrics.DENSITY_XXHIGH:
         densityStr="XXHDPI";
         break;
    case DisplayMetrics.DENSITY_XXXHIGH:
         densityStr="XXXHDPI";
         break;
    }
    
    // The log shows the density and size labels, then the height and width in pixels.
    Application.log(densityStr + " - " + ss + " - " + h + " - " + w);
  }
  
  private void acceptTC() {
    SharedPreferences settings = getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE);
    SharedPreferences.Editor e = settings.edit();
    e.putString("acceptTC", "YES");
    // commit writes synchronously before the next screen starts, so a later launch sees YES and
    // skips these terms.
    e.commit(); 

    Intent intent = new Intent(EulaActivity.this, CheckLibrariesActivity.class);
    startActivity(intent);
    finish();
  }
  
}
