/*
 * End-to-end Robolectric tests against a local ApiServer. Before each test the server starts with
 * port 0 and SERVER_URL is pointed at the port it reports. Tests log in through ConfigActivity and
 * start LocationMessageService with an event as the intent data, or none for a plain position
 * report. finishBackgroundWork waits for everything queued on AsyncTask's serial executor, then
 * idles the main looper. The assertions read the recorded texts and the server's tracks list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bribezo.ConfigActivity;
import com.bribezo.R;
import com.bribezo.application.Application;
import com.bribezo.util.LocationMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

  /** The device's SMS service (set for all tests in robolectric.properties): records each send. */
  @Implements(SmsManager.class)
  public static class RecordingSms extends ShadowSmsManager {
    /**
     * Static and shared by every test, so startServer clears it. Each entry is the destination, a
     * space, then the joined parts.
     */
    static final List<String> sent = new ArrayList<>();

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
      // The text is kept as a single part, so each number gets one entry holding the full message.
      return new ArrayList<>(Collections.singletonList(text));
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
        ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
      // An empty number throws here, as the platform's SmsManager does, and is never recorded.
      if (destination.isEmpty()) {
        throw new IllegalArgumentException("Invalid destinationAddress");
      }
      sent.add(destination + " " + String.join("", parts));
    }
  }

  ApiServer api;

  @Before
  public void startServer() throws Exception {
    // The accounts file seeds the server; ana with secreto1 is the account that logs in
    // successfully.
    api = ApiServer.start(0, "stubs/server/accounts.properties");
    // Points the app's SERVER_URL setting at this server's actual port.
    Application.update(Collections.singletonMap("SERVER_URL", "http://localhost:" + api.port()));
    RecordingSms.sent.clear();
  }

  @After
  public void stopServer() {
    api.stop();
  }

  static void finishBackgroundWork() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // The serial executor runs tasks one at a time in order, so the latch opens only after all
    // work queued earlier has finished.
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    // The 20-second cap turns a stuck task into a failed assertion instead of a hang.
    assertTrue(done.await(20, TimeUnit.SECONDS));
    // Idling then runs what those tasks posted to the main thread, such as onPostExecute updates
    // to the screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static ConfigActivity login(String userName, String password) throws InterruptedException {
    ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    ((EditText) config.findViewById(R.id.txtUserName)).setText(userName);
    ((EditText) config.findViewById(R.id.txtPassword)).setText(password);
    // The click starts the login; the helper returns only after the background work and its screen
    // update have run.
    config.findViewById(R.id.btnOk).performClick();
    finishBackgroundWork();
    return config;
  }

  static String message(ConfigActivity config) {
    return ((TextView) config.findViewById(R.id.lblMessage)).getText().toString();
  }

  static void startService(String event) throws InterruptedException {
    Intent intent = new Intent();
    // Without an event the intent has no data; the tests below show this yields a plain report
    // with track type 4.
    if (event != null) {
      intent.setData(Uri.parse(event));
    }
    // No flags, start id 1.
    Robolectric.buildService(LocationMessageService.class, intent).create().startCommand(0, 1);
    finishBackgroundWork();
  }

  static void storePosition(String latitude, String longitude) {
    // Positions are stored as strings, the same format LocationReceiver writes.
    ScreensTest.prefs().edit().putString("latitude", latitude).putString("longitude", longitude).commit();
  }

  @Test
  public void registrationStoresTheAccount() throws Exception {
    ConfigActivity config = login("ana", "secreto1");
    assertTrue(config.isFinishing());
    SharedPreferences prefs = ScreensTest.prefs();
    // The ids and the first partner number come from the server's reply for ana and are stored as
    // strings.
    assertEquals("1", prefs.getString("userId", ""));
    assertEquals("11", prefs.getString("childId", ""));
    assertEquals("1", prefs.getString("deviceId", ""));
    assertEquals("1155550002", prefs.getString("partnerPhoneNumber1", ""));
    assertEquals("ana", prefs.getString("userName", ""));

    // A new ConfigActivity fills in the stored user name.
    ConfigActivity next = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    assertEquals("ana", ((EditText) next.findViewById(R.id.txtUserName)).getText().toString());
  }

  @Test
  public void refusedOrIncompleteLoginsShowWhy() throws Exception {
    // A wrong password keeps the screen open and shows the refusal text.
    ConfigActivity refused = login("ana", "otra");
    assertFalse(refused.isFinishing());
    assertEquals("Usuario o password incorrectos", message(refused));

    // An empty password gets its own message, distinct from a refused login.
    assertEquals("Debe ingresar usuario y password", message(login("ana", "")));

    // With the server stopped the request fails, the retry message shows and no user id is stored.
    api.stop();
    assertEquals("No puede realizar el loguin. Intente mas tarde por favor.",
        message(login("ana", "secreto1")));
    assertEquals("", ScreensTest.prefs().getString("userId", ""));

    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // With no active network, the connection message shows even though the server is also stopped,
    // so the network check comes first.
    shadowOf(network).setActiveNetworkInfo(null);
    assertEquals("No posee conexión de internet.", message(login("ana", "secreto1")));
  }

  @Test
  public void alertTextsEveryNumberAndReportsTheTrack() throws Exception {
    login("ana", "secreto1");
    storePosition("-34.6", "-58.4");
    // PANIC texts the three numbers and reports one track of type 1 at the stored position.
    startService("PANIC");
    // The map link joins latitude and longitude with an encoded space, %20.
    String text = " Lucía Pérez emitio una alerta  por 'Pánico'. Ubicación del envío de la alerta: "
        + "http://maps.google.es/?q=-34.6%20-58.4";
    assertEquals(Arrays.asList("1155550001" + text, "1155550002" + text, "1155550003" + text),
        RecordingSms.sent);
    assertEquals(Collections.singletonList(
        "track userId=1 childId=11 deviceId=1 type=1 latitude=-34.6 longitude=-58.4"), api.tracks);

    RecordingSms.sent.clear();
    // With userPhoneNumber blank, the first two sends go to 1155550002 and 1155550003; the total
    // count is not checked.
    ScreensTest.prefs().edit().putString("userPhoneNumber", "").commit();
    startService("HEALTH");
    assertEquals(Arrays.asList("1155550002", "1155550003"),
        Arrays.asList(RecordingSms.sent.get(0).split(" ")[0], RecordingSms.sent.get(1).split(" ")[0]));
  }

  @Test
  public void anAlertKeepsItsEventWhenAPositionReportStartsRightAfter() throws Exception {
    login("ana", "secreto1");
    storePosition("-34.6", "-58.4");
    // A blocking task holds the serial executor, so both starts are queued before either runs.
    CountDownLatch hold = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(() -> {
      try {
        hold.await();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    });
    // The second start, id 2, carries no data. The assertions show the first still sends 'Pánico'
    // with type 1 and the second reports with type 4.
    Robolectric.buildService(LocationMessageService.class, new Intent().setData(Uri.parse("PANIC")))
        .create().startCommand(0, 1).withIntent(new Intent()).startCommand(0, 2);
    hold.countDown();
    finishBackgroundWork();
    assertTrue(RecordingSms.sent.get(0).contains("'Pánico'"));
    // Field 4 of "track userId=… childId=… deviceId=… type=…" is the type.
    assertEquals(Arrays.asList("type=1", "type=4"),
        Arrays.asList(api.tracks.get(0).split(" ")[4], api.tracks.get(1).split(" ")[4]));
  }

  @Test
  public void theSameEventWithinAMinuteIsDropped() throws Exception {
    login("ana", "secreto1");
    storePosition("-34.6", "-58.4");
    startService("PANIC");
    // A repeated PANIC right after the first is dropped: still three texts and one track.
    startService("PANIC");
    assertEquals(3, RecordingSms.sent.size());
    assertEquals(1, api.tracks.size());

    // A different event is not dropped: three more texts and a track of type 2.
    startService("HEALTH");
    assertEquals(6, RecordingSms.sent.size());
    assertTrue(api.tracks.get(1).contains("type=2"));
  }

  @Test
  public void positionReportSendsTheStoredPositionButNotZero() throws Exception {
    login("ana", "secreto1");
    // With no position stored yet, no track is sent.
    startService(null);
    assertTrue(api.tracks.isEmpty());

    storePosition("-34.6", "-58.4");
    // Clearing lastMessageEvent keeps the within-a-minute drop from swallowing this second report.
    ScreensTest.prefs().edit().remove("lastMessageEvent").commit();
    startService(null);
    assertEquals(Collections.singletonList(
        "track userId=1 childId=11 deviceId=1 type=4 latitude=-34.6 longitude=-58.4"), api.tracks);
    // A position report sends no texts.
    assertTrue(RecordingSms.sent.isEmpty());
  }
}
