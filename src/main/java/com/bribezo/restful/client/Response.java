/*
 * Sends form-encoded POST requests and wraps the JSON reply. post joins alternating name and value
 * arguments into a body, writes it as UTF-8, then reads and parses the whole answer. The accessors
 * read errorCode, message and the entries of the data object.
 */
package com.bribezo.restful.client;

import com.bribezo.application.Application;
import com.bribezo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Respuesta JSON del servidor: {"errorCode":"0","message":"...","data":{...}}.
 */
public class Response {

  private final JSONObject json;

  public Response(String body) throws JSONException {
    json = new JSONObject(body);
  }

  public boolean isStatusSuccess() {
    // optString turns a numeric errorCode into text before the comparison.
    return Application.ERROR_CODE_NONE.equals(json.optString("errorCode"));
  }

  public String getMessage() {
    return json.optString("message");
  }

  public Object getData(String name) {
    JSONObject data = json.optJSONObject("data");
    // Returns null when data is missing, when it is not an object, or when it lacks the name.
    return data == null ? null : data.opt(name);
  }

  /**
   * Envía un POST application/x-www-form-urlencoded con los pares nombre, valor y lee la respuesta.
   */
  static Response post(String url, String... namesAndValues) throws IOException, JSONException {
    StringBuilder body = new StringBuilder();
    // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException. Names
    // go in as given and only values pass through Utils.encode: ("a", "1", "b", "2") becomes
    // a=…&b=….
    for (int i = 0; i < namesAndValues.length; i += 2) {
      if (body.length() > 0) {
        body.append('&');
      }
      body.append(namesAndValues[i]).append('=').append(Utils.encode(namesAndValues[i + 1]));
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(body.toString().getBytes("UTF-8"));
      out.close();
      InputStream in = connection.getInputStream();
      // The \A delimiter makes next() return the whole stream as one token. An empty body gives
      // "", which the JSONObject constructor rejects. An HTTP error status already makes
      // getInputStream throw IOException.
      Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
      String answer = scanner.hasNext() ? scanner.next() : "";
      scanner.close();
      return new Response(answer);
    } finally {
      // Runs after a normal return and after every exception.
      connection.disconnect();
    }
  }
}
