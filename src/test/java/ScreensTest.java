/*
 * Robolectric tests of single screens, driven by clicks and inspected through shadows: terms
 * acceptance, the Play services check, the splash flow, the GPS check and the message screen.
 * Steps hand state to each other through the SIEMPREATENTO preferences and through the starts the
 * activity shadow records. prefs() is reused by the other test classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bribezo.CheckGPSActivity;
import com.bribezo.CheckLibrariesActivity;
import com.bribezo.ConfigActivity;
import com.bribezo.EulaActivity;
import com.bribezo.MessageActivity;
import com.bribezo.R;
import com.bribezo.SplashActivity;
import com.bribezo.application.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  /**
   * Mode 0 is MODE_PRIVATE. The file name matches the one the app writes, so the tests see the
   * app's values.
   */
  static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("SIEMPREATENTO", 0);
  }

  static String nextStarted(Activity activity) {
    // Pops the next recorded start, so each call consumes one. It throws NullPointerException when
    // nothing was started or the intent has no component.
    return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void termsAreAcceptedOnceAndThenSkipped() {
    EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
    // With no acceptance stored, the terms screen stays open.
    assertFalse(eula.isFinishing());
    eula.findViewById(R.id.btnOk).performClick();
    // Acceptance is stored as the text "YES" under acceptTC.
    assertEquals("YES", prefs().getString("acceptTC", ""));
    assertEquals(CheckLibrariesActivity.class.getName(), nextStarted(eula));

    EulaActivity again = Robolectric.buildActivity(EulaActivity.class).setup().get();
    // Once acceptTC is stored, a new instance finishes during setup and goes straight on to
    // CheckLibrariesActivity.
    assertTrue(again.isFinishing());
    assertEquals(CheckLibrariesActivity.class.getName(), nextStarted(again));
  }

  @Test
  public void locationServicesMissingAsksForUpdateAndInstalledOpensSplash() {
    // With no com.google.android.gms package installed, the screen shows the update text, hides
    // the progress bar and opens an error dialog.
    CheckLibrariesActivity check = Robolectric.buildActivity(CheckLibrariesActivity.class).setup().get();
    assertEquals(check.getString(R.string.update_libraries),
        ((TextView) check.findViewById(R.id.txtMessage)).getText().toString());
    assertEquals(View.GONE, check.findViewById(R.id.progressBar).getVisibility());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.dismiss();
    // Clicking update after a dismiss opens a new dialog rather than showing the old one again.
    check.findViewById(R.id.btnUpdateLibraries).performClick();
    assertNotSame(dialog, ShadowDialog.getLatestDialog());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // ApplicationInfo.enabled defaults to true, so this package counts as installed and enabled.
    PackageInfo services = new PackageInfo();
    services.packageName = "com.google.android.gms";
    services.applicationInfo = new ApplicationInfo();
    services.applicationInfo.packageName = services.packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
    // A fresh activity repeats the check now that the package exists.
    CheckLibrariesActivity ok = Robolectric.buildActivity(CheckLibrariesActivity.class).setup().get();
    assertEquals(SplashActivity.class.getName(), nextStarted(ok));
    assertTrue(ok.isFinishing());
  }

  @Test
  public void startUpAsksForRegistrationThenStartsServiceAndMessages() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The splash starts CheckGPSActivity for a result during setup. receiveResult feeds
    // onActivityResult directly, and the GPS screen never runs.
    Intent gps = shadowOf(splash).getNextStartedActivityForResult().intent;
    assertEquals(CheckGPSActivity.class.getName(), gps.getComponent().getClassName());
    // The GPS check is cancelled with no user id stored, so the splash opens registration instead
    // of finishing.
    shadowOf(splash).receiveResult(gps, Activity.RESULT_CANCELED, null);
    Intent config = shadowOf(splash).getNextStartedActivityForResult().intent;
    assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());

    // The user id is stored before registration answers, so the splash then treats the user as
    // registered.
    prefs().edit().putString("userId", "1").commit();
    shadowOf(splash).receiveResult(config, Activity.RESULT_CANCELED, null);
    assertEquals(MessageActivity.class.getName(), nextStarted(splash));
    assertTrue(splash.isFinishing());
    // The first broadcast is the application service action sent by the splash.
    assertEquals(Application.CUSTOM_INTENT_APPLICATION_SERVICE,
        shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
  }

  @Test
  public void startUpEndsWhenRegistrationIsCancelled() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Two cancels in a row with no user id, first the GPS check and then registration: the splash
    // finishes without a broadcast.
    shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);
    shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent,
        Activity.RESULT_CANCELED, null);
    assertTrue(splash.isFinishing());
    assertEquals(ConfigActivity.class.getName(), nextStarted(splash));
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
  }

  @Test
  public void gpsCheckWarnsWhileOffAndClosesOnceOn() {
    LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    // Only GPS is switched off here.
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    ActivityController<CheckGPSActivity> controller = Robolectric.buildActivity(CheckGPSActivity.class).setup();
    CheckGPSActivity gps = controller.get();
    assertFalse(gps.isFinishing());
    // Verifying while GPS is off shows a custom toast view whose toastText holds the warning.
    gps.findViewById(R.id.btnVerifyGPS).performClick();
    TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
    assertEquals("El GPS no está habilitado", toast.getText().toString());
    gps.findViewById(R.id.btnEnableGPS).performClick();
    // Enable opens the system location settings by action, not by component.
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        shadowOf(gps).getNextStartedActivity().getAction());

    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // Pausing and resuming repeats the check; with both providers on, the screen finishes.
    controller.pause().resume();
    assertTrue(gps.isFinishing());
  }

  @Test
  public void messageScreenOpens() {
    MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
    assertFalse(message.isFinishing());
    // innerText gathers the visible text of the whole window.
    assertTrue(shadowOf(message.getWindow().getDecorView()).innerText().contains(message.getString(R.string.message_text)));
  }
}
