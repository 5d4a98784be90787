/*
 * Reacts to each start request by sending an alert whose event name comes from the intent's data
 * URI. shouldSendMessage drops a repeat of the same event inside the configured gap, using the
 * last event and time it records in shared preferences. Otherwise the service reads the stored
 * phone numbers, last known position and child and device identifiers from the same preferences
 * file. A non-POSITION event is texted to every non-empty number on one background task. A
 * non-zero position is posted through TrackClient on a second task, with the event mapped to a
 * track type.
 */
package com.bribezo.util;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.bribezo.application.Application;
import com.bribezo.application.Constants;
import com.bribezo.restful.client.TrackClient;

import java.util.ArrayList;

public class LocationMessageService extends Service implements Constants {
	
	/**
	 * Set at the start of each onStart and read by shouldSendMessage, so the repeat check must run
	 * after this is assigned.
	 */
	private String event;
	
	/**
	 * Holds the intent of the most recent start; each new start replaces it.
	 */
	Intent intent;
	
	/**
	 * Returns null so no client can bind; the service is used only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate(){
		super.onCreate();	
		Application.log("LocationMessageService:onCreate");
	}
	
	@Override
	public void onStart(Intent pIntent, int startId) {
		super.onStart(pIntent,startId);	
		
		intent = pIntent;
		
		try{
			Application.log("Inside LocationMessageService:onStart");
			
			// The event comes from the intent data; without it this is a plain position update
			try{
				// A null intent or an intent without data throws here and lands in the fallback
				// below.
				Uri data = intent.getData();
				Application.log("Action " + data.toString());
				event = data.toString();
			}catch(Exception e){
				event = "POSITION"; 
			}
			
			// The check stores this event and the current time before anything is sent, so a send
			// that later fails still blocks a repeat within the gap.
			if(!shouldSendMessage()){
				return;
			}
			
			// The tasks below run later, so they take this start's values, not fields a later start overwrites
			final String event = this.event;
			final Intent intent = pIntent;
			// Same preferences file that shouldSendMessage uses; missing keys fall back to the
			// defaults given here.
			SharedPreferences settings = getApplicationContext().getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE);
			final String userPhoneNumber = settings.getString("userPhoneNumber", "");
			final String partnerPhoneNumber1 = settings.getString("partnerPhoneNumber1", "");
			final String partnerPhoneNumber2 = settings.getString("partnerPhoneNumber2", "");
			final String partnerPhoneNumber3 = settings.getString("partnerPhoneNumber3", "");
			final String partnerPhoneNumber4 = settings.getString("partnerPhoneNumber4", "");
			final String partnerPhoneNumber5 = settings.getString("partnerPhoneNumber5", "");
			
			// A missing position reads as 0.0, which later skips the server post; a stored value
			// that is not a number throws, and the outer catch ends this start with nothing sent.
			final double lat = Double.parseDouble(settings.getString("latitude", "0.0"));
			final double lng = Double.parseDouble(settings.getString("longitude", "0.0"));
			float acc = Float.parseFloat(settings.getString("accuracy", "-1"));
			String provider = settings.getString("provider", "");
			final String childId = settings.getString("childId", ""); 
			final String childFirstName = settings.getString("childFirstName", ""); 
			final String childLastName = settings.getString("childLastName", ""); 
			final String deviceId = settings.getString("deviceId", "");
			final String userId = settings.getString("userId", "");

			// SEND SMS IF THE EVENT
			if (!event.equals("POSITION")){
				// Runs on a background thread with the values read above.
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						try{
							SmsManager smsManager = SmsManager.getDefault();						
							
							String smsText = getSmsText(lat, lng, event, childFirstName, childLastName);
							// Text longer than one SMS is split into several parts; text that fits
							// gives a single part.
							ArrayList<String> parts = smsManager.divideMessage(smsText);  
							int numParts = parts.size(); 
							
							ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
							ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();

							// One sent and one delivery PendingIntent per part, so both lists
							// match the parts; the same lists are reused for every recipient.
							for (int i = 0; i < numParts; i++ ) { 
								sentIntents.add(PendingIntent.getBroadcast(LocationMessageService.this, 0, intent, 0)); 
								deliveryIntents.add(PendingIntent.getBroadcast(LocationMessageService.this, 0, intent, 0)); 
							}

							//Send to user
							if (!userPhoneNumber.equals("")){
								// All sends share one try block, so an exception from any send
								// skips every number after it.
								smsManager.sendMultipartTextMessage(userPhoneNumber, null, parts, sentIntents, deliveryIntents);
							}
							
							//Send to partner 1
							if (!partnerPhoneNumber1.equals("")){
								// Numbers holding "" are skipped.
								smsManager.sendMultipartTextMessage(partnerPhoneNumber1, null, parts, sentIntents, deliveryIntents);
							}
							
							//Send to partner 2
							if (!partnerPhoneNumber2.equals("")){
								smsManager.sendMultipartTextMessage(partnerPhoneNumber2, null, parts, sentIntents, deliveryIntents);
							}
							
							//Send to partner 3
							if (!partnerPhoneNumber3.equals("")){
								smsManager.sendMultipartTextMessage(partnerPhoneNumber3, null, parts, sentIntents, deliveryIntents);
							}
							
							//Send to partner 4
							if (!partnerPhoneNumber4.equals("")){
								smsManager.sendMultipartTextMessage(partnerPhoneNumber4, null, parts, sentIntents, deliveryIntents);
							}
							
							//Send to partner 5
							if (!partnerPhoneNumber5.equals("")){
								smsManager.sendMultipartTextMessage(partnerPhoneNumber5, null, parts, sentIntents, deliveryIntents);
							}
							
						}catch(Exception e){
							Application.log("Error al enviar mensaje v\u00eda SMS - " + e);
						}
						return null;
					}
		        }.execute();
			}			
			
			// SEND REST AS WELL UNLESS LAT AND LNG ARE BOTH ZERO
			if (lat != 0.0D || lng != 0.0D){
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						int trackType;
						// Any event other than POSITION, HEALTH or PANIC is posted as a free-fall
						// track; for example, data "PANIC" gives TRACK_TYPE_PANIC.
						if(event.equals("POSITION"))	trackType = Application.TRACK_TYPE_GENERIC;
						else if (event.equals("HEALTH"))	trackType = Application.TRACK_TYPE_HEALTH;
						else if (event.equals("PANIC"))	trackType = Application.TRACK_TYPE_PANIC;
						else trackType = Application.TRACK_TYPE_FREE_FALL;
						
						try{			
							// A failure is only logged and the track is not retried.
							TrackClient.create(userId, lat, lng, deviceId, trackType, childId);
						}catch(Exception e){
							Application.log("Error al enviar mensaje a Servidor Web - " + e);
						}
						
						return null;
					}
		        }.execute();
			}else{
				Application.log("No position is sent because the latitude and longitude is zero");
			}
				
		}catch (Exception e) {
			e.printStackTrace();
			Application.log("Error LocationMessageService:onStart - " + e.getMessage());
		}	
		Application.log("Finish LocationMessageService:onStart");
	}	

	/**
	 * Builds the alert text ending in a map link; lat 40.4 and lng -3.7 end it with
	 * ?q=40.4%20-3.7, where %20 is the URL-encoded space between the coordinates. A null first
	 * name becomes the text "null".
	 */
	private String getSmsText(double lat, double lng, String event, String firstName, String lastName){
		StringBuilder sb = new StringBuilder(String.valueOf(firstName));
		sb.append(" ");
		sb.append(lastName);
		sb.append(" emitio una alerta ");
		sb.append(" por '");
		sb.append(getAlertEventText(event));
		sb.append("'. Ubicaci\u00f3n del env\u00edo de la alerta: http://maps.google.es/?q=");
		sb.append(lat);
		sb.append("%20");
		sb.append(lng);
		return sb.toString();
	}
	
	/**
	 * Only PANIC and HEALTH have a label; any other event yields "", which leaves empty quotes in
	 * the SMS.
	 */
	private String getAlertEventText(String event){
		String eventText;
		if(event.equals("PANIC")) eventText = "P\u00e1nico";
		else if(event.equals("HEALTH")) eventText = "Salud";
		else eventText = "";
		return eventText;
	}
	
	/**
	 * onStart never calls stopSelf itself; this is the only place in the class that does.
	 */
	public void doneWithService() { 
		stopSelf();
	}
	
	public void onDestroy(){
		super.onDestroy();
		Application.log("LocationMessageService:onDestroy");
		
	}
	
	// Skips repeating the same event within one minute
	private synchronized boolean shouldSendMessage(){
		// synchronized serialises the read, compare and write on this instance. Example: PANIC
		// followed by PANIC again before LAST_MESSAGE_TIMESTAMP_GAP ms have passed returns false,
		// while HEALTH in between returns true because the event differs.
		boolean response = false;
		SharedPreferences settings = getApplicationContext().getSharedPreferences("SIEMPREATENTO", MODE_PRIVATE);
		String lastMessageEvent = settings.getString("lastMessageEvent", "");
		long lastMessageTimestamp = settings.getLong("lastMessageTimestamp", 0L);
		if (!event.equals(lastMessageEvent) || (System.currentTimeMillis() - lastMessageTimestamp) >= LAST_MESSAGE_TIMESTAMP_GAP){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("lastMessageEvent", event);
			editor.putLong("lastMessageTimestamp", System.currentTimeMillis());
			// commit writes synchronously, so the next start already sees this event and time.
			editor.commit();		
			response = true;
		}	
		return response;
	}
}
