/*
 * Talks to the route server for account actions. Each static method builds form fields, posts them
 * with C.post and parses a JSON reply, treating a null reply as no network. login stores the
 * session in C and C.settings and asks the location service to update its timers; logout only
 * clears the flag and the saved password. defaults replays a saved login and waits for it, while
 * init fetches device settings in the background without waiting. register and passwordforgotten
 * hand the parsed JSON back, or an empty object, for the caller to interpret.
 */
package nl.selvidor.marrekrite;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains functions for registering and signing in and out as a user.
 */
public class user
{
  public static void defaults()
  {
    // The login runs on a new thread, but join blocks the caller until it ends, so C.logged_in is
    // settled when defaults returns. An interrupt is only logged.
    final Thread x = new Thread(new Runnable() {
      public void run() {
        String un = C.settings.get("username");
        String pw = C.settings.get("password");

        // Both stored values must be non-null for the replay to happen.
        if (un != null && pw != null) // Automated (re)login.
          login(un, pw);
      }
    });

    x.start();
    try
    {
      x.join();
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }

  public static JSONObject register(String username, String password)
  {
    // Stays empty without network or a readable answer, so the caller shows its error.
    JSONObject json = new JSONObject();

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("username", username));
    nameValuePairs.add(new BasicNameValuePair("password", password));
    // The device id goes under "vendor" here, while login sends it as "device".
    nameValuePairs.add(new BasicNameValuePair("vendor", C.DEVICE_ID));
    try
    {
      String data = C.post("https://data.routes.example/app/index.php?cmd=" + 14, nameValuePairs);

      if (data != null) // No network?
        json = new JSONObject(data);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return json;
  }

  public static void init()
  {
    Thread x = new Thread(new Runnable() {
      public void run()
      {
        try
        {
          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("vendor", C.DEVICE_ID));

          String data = C.post("https://data.routes.example/app/index.php?cmd=" + 15, params);

          // updateSettings runs before the "dwbt" and "d" reads. A missing key therefore throws
          // after the settings were applied and skips the broadcast.
          if (data != null) // No network?
          {
            JSONObject json = new JSONObject(data);

            C.updateSettings( json );

            C.TEL_DRAINTANKBOAT = json.getString("dwbt");

            // Notify the location update service.
            Intent intent = new Intent(LocationService.BROADCAST_ACTION_SRV);
            intent.putExtra("cmd", C.CMD_UPDATE_TIMERS);
            intent.putExtra("displacement", json.getInt("d"));
            C.context.sendBroadcast(intent);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    });

    // The thread is not joined, so init returns at once and its effects arrive later.
    x.start();
  }

  public static String login(String username, String password)
  {
    // Stays the generic message only on a JSON error. Otherwise it is replaced by the network
    // message, by "" on success, or by the server's text.
    String errorMessage = "Er is een onbekende fout opgetreden";

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("username", username));
    nameValuePairs.add(new BasicNameValuePair("password", password));
    nameValuePairs.add(new BasicNameValuePair("device", C.DEVICE_ID));
    try
    {
      String data = C.post("https://data.routes.example/app/index.php?cmd=" + 11, nameValuePairs);

      if (data == null)
      {
        errorMessage = "Er is een netwerkfout opgetreden. Probleer het later nogmaals.";
        C.d(errorMessage);
      }
      else
      {
        JSONObject json = new JSONObject(data);

        // Only status 0 succeeds. For example {"status":0,"id":42} sets C.user_id to 42 and
        // C.logged_in to true. If "id" is missing, getInt throws after updateSettings ran, and the
        // catch returns the generic message.
        switch (json.getInt("status"))
        {
          case 0:
            // Success.
            errorMessage = "";

            C.updateSettings( json );
            C.user_id = json.getInt("id");
            C.logged_in = true;

            // The timer update is broadcast before the credentials are saved.
            Intent intent = new Intent(LocationService.BROADCAST_ACTION_SRV);
            intent.putExtra("cmd", C.CMD_UPDATE_TIMERS);
            C.context.sendBroadcast(intent);


            // Store username and password in global settings.
            C.settings.put("username", username);
            C.settings.put("password", password);
            break;

          default:
            errorMessage = json.getString("text");
            break;
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      errorMessage = "Er is een onbekende fout opgetreden";
    }

    return errorMessage;
  }

  /**
   * Nothing is sent to the server, and the saved username stays.
   */
  public static void logout()
  {
    // Report the user has logged out.
    C.logged_in = false;

    // Store that fact, so that user.defaults does not log in again.
    C.settings.put("password", null);
  }

  public static JSONObject passwordforgotten(String username)
  {
    // Stays empty without network or a readable answer, so the caller shows its error.
    JSONObject json = new JSONObject();

    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    nameValuePairs.add(new BasicNameValuePair("username", username));
    // Only the username is sent; callers read the reply's "text" field.
    try
    {
      String data = C.post("https://data.routes.example/app/index.php?cmd=" + 12, nameValuePairs);

      if (data != null) // No network?
        json = new JSONObject(data);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return json;
  }
}
