/*
 * Decides whether a new fix is plausible by comparing the great-circle distance between two fixes
 * with the time that passed between them.
 */
package com.bribezo.util;

public class LocationUtils {
	
	public static boolean isNewLocationOK(double oldLat, double oldLng, long oldTimestamp, double newLat, double newLng, long newTimestamp){
		
		// Haversine formula with a mean earth radius of 6367 km, giving d in km.
		double R = 6367; // km 
		double dLat = Math.toRadians(Math.abs(oldLat - newLat));
		double dLon = Math.toRadians(Math.abs(oldLng - newLng)); 
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(oldLat)) * Math.cos(Math.toRadians(newLat)) * Math.sin(dLon/2) * Math.sin(dLon/2); 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		double d = R * c;
		
		if(d<0) d = d*(-1);
		
		long diff = (newTimestamp-oldTimestamp);
		// Milliseconds per km. For example, 1 km in 60000 ms gives 60000, above the limit of
		// 3600000/150 = 24000, so the fix is accepted; 1 km in 10000 ms (360 km/h) gives 10000 and
		// is rejected.
		double relationValue = diff/d;
		// Milliseconds per km at 150 km/h
		double relationMaxValue = (1000 * 60 * 60) / 150.0;

		// Accept only if the implied speed is below ~150 km/h
		if(relationValue > relationMaxValue){
			return true;
		}
		return false;
	}
}
