/*
 * Posts the child login form (IMEI, device type, user name and password) to the login URL through
 * Response.post. It returns the parsed reply and lets network and JSON errors propagate.
 */
package com.bribezo.restful.client;

import com.bribezo.application.Application;

public class ChildClient {

  public static Response login(String imei, String deviceType, String userName, String userPassword)
      throws Exception {
    return Response.post(Application.getChildLoginURL(),
        Application.PARAM_IMEI, imei,
        Application.PARAM_DEVICE_TYPE, deviceType,
        Application.PARAM_USER_NAME, userName,
        Application.PARAM_USER_PASSWORD, userPassword);
  }
}
