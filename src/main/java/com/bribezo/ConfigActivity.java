/*
 * Registers this device with the server using a user name and password the user types in. The OK
 * button trims both fields into the userName and password fields and calls login, which checks the
 * network and runs the server call on an AsyncTask. The background step fills loginMessage and, on
 * success, saves the returned account and contact values to the SIEMPREATENTO preferences and
 * finishes the activity. onPostExecute then closes the progress display and shows loginMessage, so
 * the user sees a result on both success and failure.
 */
package com.bribezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribezo.application.Application;
import com.bribezo.restful.client.ChildClient;
import com.bribezo.restful.client.Response;
import com.bribezo.util.Utils;

public class ConfigActivity extends SiempreAtentoActivity {

  /**
   * saveConfig writes userName and password on the UI thread and the background task reads them,
   * so both must be set before the task starts.
   */
  String userName = "";
  String password = "";
  /**
   * Each login attempt overwrites this value. It is the only channel from doInBackground to
   * onPostExecute.
   */
  String loginMessage = "Ha sido registrado correctamente!!!";
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.config_activity);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    Application.initialize(this);

    Button btnOk = (Button) findViewById(R.id.btnOk);
    btnOk.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        saveConfig();
      }
    });
    applyBehavior(btnOk);

    Button btnCancel = (Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    applyBehavior(btnCancel);

    SharedPreferences settings = getSharedPreferences("SIEMPREATENTO",
        MODE_PRIVATE);
    // This local variable shadows the userName field, so filling in the box does not change what
    // login sends. saveConfig reads the box again.
    String userName = settings.getString("userName", "");
    if (!userName.equals("")) {
      EditText etUserName = (EditText) findViewById(R.id.txtUserName);
      etUserName.setText(userName);
    }
  }

  private void saveConfig() {
    userName = ((EditText)findViewById(R.id.txtUserName)).getText().toString().trim();
    password = ((EditText)findViewById(R.id.txtPassword)).getText().toString().trim();
    login();
  }

  private void login() {
    // Clears the previous result so a stale message is not shown while the new attempt runs.
    hideMessage();
  	
    if (Utils.isNetAvailable(this)){
      showMessageInProgress();
      
      AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        
        @Override
        protected Void doInBackground(Void... params) {
          boolean loginOK = true;
          
          // IMEI
          SharedPreferences settings = getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE);
          // The device identifier is cached in preferences, so the telephony lookup happens only
          // on the first login.
          String imei = settings.getString("imei", "");
          if (imei.equals("")) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
            if (imei == null) {
              // A null device ID is replaced with a fixed value, so the stored identifier is never
              // empty and is not looked up again on the next login.
              imei = "tablet"; 
            }
            SharedPreferences.Editor e = settings.edit();
            e.putString("imei", imei);
            e.commit();
          }
          Application.log("Login - imei:" + imei);
          
          // An empty user name or password skips the server call and reports a message instead.
          // Because the fields were trimmed, input of three spaces counts as empty.
          if (!userName.equals("") && !password.equals("")) {
            try {
              Application.log("Login - doing");
              Response response = ChildClient.login(imei, Application.DEVICE_TYPE, userName, password);
              Application.log("Login - end");
              if (response.isStatusSuccess()) {
                Application.log("Login - ok");
                loginMessage = "Ha sido registrado correctamente!!!";
                // Each value is cast to String, so a non-string value in the response throws
                // ClassCastException and falls into the generic error message below.
                String childId = (String) response.getData("childId");
                String childFirstName = (String) response.getData("childFirstName");
                String childLastName = (String) response.getData("childLastName");
                String userId = (String) response.getData("userId");
                String deviceId = (String) response.getData("deviceId");
                String deviceReportPeriod = (String) response.getData("deviceReportPeriod");
                String userPhoneNumber = (String) response.getData("userPhoneNumber");
                String partnerPhoneNumber1 = (String) response.getData("partnerPhoneNumber1");
                String partnerPhoneNumber2 = (String) response.getData("partnerPhoneNumber2");
                String partnerPhoneNumber3 = (String) response.getData("partnerPhoneNumber3");
                String partnerPhoneNumber4 = (String) response.getData("partnerPhoneNumber4");
                String partnerPhoneNumber5 = (String) response.getData("partnerPhoneNumber5");
                SharedPreferences.Editor e = settings.edit();
                e.putString("childId", childId);
                e.putString("childFirstName", childFirstName);
                e.putString("childLastName", childLastName);
                e.putString("userId", userId);
                e.putString("deviceId", deviceId);
                e.putString("deviceReportPeriod", deviceReportPeriod);
                e.putString("userPhoneNumber", userPhoneNumber);
                e.putString("partnerPhoneNumber1", partnerPhoneNumber1);
                e.putString("partnerPhoneNumber2", partnerPhoneNumber2);
                e.putString("partnerPhoneNumber3", partnerPhoneNumber3);
                e.putString("partnerPhoneNumber4", partnerPhoneNumber4);
                e.putString("partnerPhoneNumber5", partnerPhoneNumber5);
                // The credentials are saved only after a successful login, together with the
                // values from the response, in one commit.
                e.putString("userPassword", password);
                e.putString("userName", userName);
                e.commit();
                Application.log("Login - ok - childId:" + childId + " - " 
                    + "childFirstName" + ":" + childFirstName + " - "
                    + "childLastName" + ":" + childLastName + " - "
                    + "userId" + ":" + userId + " - "
                    + "deviceId" + ":" + deviceId + " - "
                    + "deviceReportPeriod" + ":" + deviceReportPeriod + " - "
                    + "userPhoneNumber" + ":" + userPhoneNumber);
              } else {
                Application.log("Login - nok - Error:" + response.getMessage());
                loginOK = false;
                // When the server rejects the login, the server's own message is shown to the
                // user.
                loginMessage = response.getMessage();
              }
            } catch (Exception e) {
              Application.log("Login - Error:" + e);
              loginOK = false;
              // Any exception, including a network failure, produces one fixed retry-later
              // message.
              loginMessage = "No puede realizar el loguin. Intente mas tarde por favor.";
            }
          } else {
            loginOK = false;
            loginMessage = "Debe ingresar usuario y password";
          }
          if (loginOK) {
            // The activity finishes only after success. onPostExecute still runs and shows
            // loginMessage.
            finish();
          }

          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          closeProgressDialog();
          showMessage(loginMessage);
        }

      };
      task.execute();
    } else {
      // Without a network connection no task starts and no progress is shown.
      showMessage("No posee conexión de internet.");
    }
  }

  private void showMessage(String message) {
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    lblMessage.setText(message);
    lblMessage.setVisibility(View.VISIBLE);
  }
  
  private void hideMessage() {
    TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
    lblMessage.setVisibility(View.GONE);
  }


}
