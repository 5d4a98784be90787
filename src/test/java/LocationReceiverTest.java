/*
 * Two Robolectric tests of the location path. The first drives the boot receiver, then uses
 * shadows to check the repeating alarm, the service it starts and which simulated fixes reach the
 * preferences. The second calls LocationUtils.isNewLocationOK directly with speeds on both sides
 * of its limit. Preferences are read through ScreensTest.prefs(), and Robolectric resets them
 * between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.bribezo.BootUpReceiver;
import com.bribezo.application.Configuration;
import com.bribezo.util.LocationMessageService;
import com.bribezo.util.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {

  /**
   * Builds a GPS fix with accuracy 12, so the stored accuracy reads "12.0". Its elapsed-realtime
   * stamp is the clock's current value.
   */
  static Location fix(double latitude, double longitude, long time) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(12f);
    location.setTime(time);
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return location;
  }

  @Test
  public void bootSetsTheReportAlarmAndStoresPlausibleFixes() {
    Application app = RuntimeEnvironment.getApplication();
    new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    // Drains the main looper before the alarm is read, so any work the receiver posted there has
    // run.
    shadowOf(Looper.getMainLooper()).idle();

    AlarmManager am = app.getSystemService(AlarmManager.class);
    ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
    // Only the interval is checked, not the first trigger time.
    assertEquals(Configuration.BACKGROUND_SERVICE_INTERVAL, alarm.interval);
    shadowOf(am).fireAlarm(alarm);
    assertEquals(LocationMessageService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    LocationManager lm = app.getSystemService(LocationManager.class);
    long now = System.currentTimeMillis();
    // The first fix is judged against the empty defaults and gets stored.
    shadowOf(lm).simulateLocation(fix(-34.6, -58.4, now));
    shadowOf(Looper.getMainLooper()).idle();
    SystemClock.sleep(Long.parseLong(Configuration.DEVICE_REPORT_PERIOD));
    // This fix is 0.9 degrees of latitude away, about 100 km at roughly 111 km per degree, after
    // one second. It is refused, so the assertions still read the first fix.
    shadowOf(lm).simulateLocation(fix(-35.5, -58.4, now + 1000));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("-34.6", ScreensTest.prefs().getString("latitude", ""));
    assertEquals("-58.4", ScreensTest.prefs().getString("longitude", ""));
    assertEquals("12.0", ScreensTest.prefs().getString("accuracy", ""));
    assertEquals("gps", ScreensTest.prefs().getString("provider", ""));
    // The stored timestamp is the fix time now, not the delivery time.
    assertEquals(now, ScreensTest.prefs().getLong("timestamp", 0));
  }

  @Test
  public void newLocationMustImplyLessThan150KmPerHour() {
    // The last case shows that zero elapsed time is refused even at zero distance, so a fix
    // repeated with an unchanged time is never stored again.
    long t = 1_700_000_000_000L;
    // About 1 km in a minute: 60 km/h.
    assertTrue(LocationUtils.isNewLocationOK(-34.6, -58.4, t, -34.609, -58.4, t + 60_000));
    // About 100 km in a second.
    assertFalse(LocationUtils.isNewLocationOK(-34.6, -58.4, t, -35.5, -58.4, t + 1_000));
    // The same point with no time passed.
    assertFalse(LocationUtils.isNewLocationOK(-34.6, -58.4, t, -34.6, -58.4, t));
  }
}
