/*
 * Reports one position to the track-create URL through Response.post: the ids, the coordinates and
 * the track type go as form fields. String.valueOf sends -34.6 as "-34.6".
 */
package com.bribezo.restful.client;

import com.bribezo.application.Application;

public class TrackClient {

  public static Response create(String userId, double lat, double lng, String deviceId, int type,
      String childId) throws Exception {
    return Response.post(Application.getTrackCreateURL(),
        Application.PARAM_USER_ID, userId,
        Application.PARAM_CHILD_ID, childId,
        Application.PARAM_DEVICE_ID, deviceId,
        Application.PARAM_LATITUDE, String.valueOf(lat),
        Application.PARAM_LONGITUDE, String.valueOf(lng),
        Application.PARAM_TRACK_TYPE, String.valueOf(type));
  }
}
