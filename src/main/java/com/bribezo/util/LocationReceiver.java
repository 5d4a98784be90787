/*
 * Two kinds of broadcast arrive here, told apart by the location extra. Location-manager
 * deliveries carry it and go to storeLocation. The service action carries none, so it arms the
 * update requests and the repeating alarm. The SIEMPREATENTO preferences hold the shared state:
 * the report period is read from them, and the last accepted fix is written there after
 * LocationUtils compares it with the previous one.
 */
package com.bribezo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.bribezo.application.Application;

/**
 * Receives the application service intent: asks for location updates, delivered back to this
 * receiver, and sets the alarm that starts LocationMessageService for the position report.
 * Each accepted fix is stored in the "SIEMPREATENTO" preferences.
 */
public class LocationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    SharedPreferences settings = context.getSharedPreferences("SIEMPREATENTO", Context.MODE_PRIVATE);
    // The extra is checked before the action, so a delivered fix is stored whatever action it
    // carries.
    Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
    if (location != null) {
      storeLocation(settings, location);
    } else if (Application.CUSTOM_INTENT_APPLICATION_SERVICE.equals(intent.getAction())) {
      // The period is stored as text in milliseconds; a non-numeric stored value makes parseLong
      // throw NumberFormatException.
      long period = Long.parseLong(settings.getString(Application.PARAM_DEVICE_REPORT_PERIOD,
          Application.DEVICE_REPORT_PERIOD));
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // One PendingIntent back to this receiver serves both providers. The minimum distance is 0,
      // so only the time period limits updates.
      PendingIntent updates = PendingIntent.getBroadcast(context, 0,
          new Intent(context, LocationReceiver.class), 0);
      lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, period, 0, updates);
      lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, period, 0, updates);

      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      PendingIntent report = PendingIntent.getService(context, 0,
          new Intent(context, LocationMessageService.class), 0);
      // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The first run comes
      // BACKGROUND_SERVICE_FIRST_PERFORM after now, then one every BACKGROUND_SERVICE_INTERVAL.
      // Setting an alarm again with an equal PendingIntent replaces the earlier one.
      am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
          SystemClock.elapsedRealtime() + Application.BACKGROUND_SERVICE_FIRST_PERFORM,
          Application.BACKGROUND_SERVICE_INTERVAL, report);
      Application.log("Location updates every " + period + " ms and position report alarm set");
    }
  }

  private void storeLocation(SharedPreferences settings, Location location) {
    // With nothing stored yet, the first fix is judged against 0.0, 0.0 at timestamp 0.
    double oldLat = Double.parseDouble(settings.getString(Application.PARAM_LATITUDE, "0.0"));
    double oldLng = Double.parseDouble(settings.getString(Application.PARAM_LONGITUDE, "0.0"));
    long oldTimestamp = settings.getLong(Application.PARAM_TIMESTAMP, 0L);
    // A rejected fix leaves every stored field as it was. The next fix is then judged against the
    // last accepted one, not the dropped one.
    if (!LocationUtils.isNewLocationOK(oldLat, oldLng, oldTimestamp,
        location.getLatitude(), location.getLongitude(), location.getTime())) {
      Application.log("Location dropped: " + location);
      return;
    }
    SharedPreferences.Editor e = settings.edit();
    e.putString(Application.PARAM_LATITUDE, String.valueOf(location.getLatitude()));
    e.putString(Application.PARAM_LONGITUDE, String.valueOf(location.getLongitude()));
    e.putString(Application.PARAM_ACCURACY, String.valueOf(location.getAccuracy()));
    e.putString(Application.PARAM_PROVIDER, location.getProvider());
    // The fix time is stored rather than the arrival time, so plausibility is measured between fix
    // times.
    e.putLong(Application.PARAM_TIMESTAMP, location.getTime());
    // commit writes synchronously, so the values are saved before onReceive returns.
    e.commit();
  }
}
