/*
 * Talks to a remote server for the logged-in user: it fetches a session token, reports the
 * device's latitude and longitude, sends a help request and downloads other users' locations.
 * Every request first checks connectivity and shows a toast when offline. It then goes through
 * HttpManager with the user name from BasicConfig and, except for login, the token that fetchToken
 * saved there. A Handler loop started by startSync reports the location every 30 seconds until
 * stopSync. A rejected token during a report triggers fetchToken, so later reports use the new
 * token, while failed calls and non-200 responses are ignored without notice.
 */
package com.garnovex.could;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.config.Item;
import com.garnovex.config.ItemEvents;
import com.garnovex.control.ActivationConfig;
import com.garnovex.net.HttpManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudService {

  /**
   * Set only when getInstance builds a new instance; toasts, string lookups and the connectivity
   * check all use it, so it must be non-null before they run.
   */
  private static Context appContext;
  private static CloudService instance;
  /**
   * Created with the no-argument constructor, so it is bound to the Looper of the thread that
   * builds the instance, and that thread must have one.
   */
  Handler handler = new Handler();
  /**
   * True from startSync until stopSync; the runnable sets it again on each run.
   */
  private boolean syncing = false;
  // Reports the location and reschedules itself every 30 seconds.
  Runnable syncRunnable = new Runnable() {
    @Override
    public void run() {
      // Goes through getInstance(null), which returns the stored singleton as long as appContext
      // is set.
      CloudService.getInstance(null).reportLocation();
      syncing = true;
      // Reposts itself with a 30,000 ms delay, so reports keep running until stopSync removes the
      // pending callback.
      handler.postDelayed(syncRunnable, 1000 * 30);
    }
  };
  /**
   * Last downloaded user locations, cleared and refilled in place by fetchUserList.
   */
  private ArrayList<Item> userList = new ArrayList<Item>() {{
  }};


  public static CloudService getInstance(Context context) {
    // A new instance replaces the old one whenever either static is null, and a context passed
    // while an instance exists is ignored; passing null here leaves appContext null, so the
    // following call builds yet another instance.
    if (instance == null || appContext == null) {
      instance = new CloudService();
      appContext = context;
    }
    return instance;
  }

  public void fetchToken() {
    if (!isNetworkAvailable()) {
      Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
      return;
    }

    HttpManager.getInstance(appContext).doHttpRequest(
      HttpManager.getInstance(appContext).getServerAPI().ClientLogin(BasicConfig.getInstance(null).getLoginUser(), BasicConfig.getInstance(null).getLoginPsw(), ControlDataSourceGlobalUtil.appChannelName),
      new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          // Non-200 responses are dropped without a message, leaving any earlier token in place.
          if (response == null || response.code() != 200) {
            return;
          }
          JsonObject jsonObject = response.body();
          int status = jsonObject.get("status").getAsInt();
          if (status == 0) {
            String token = jsonObject.get("token").getAsString();
            // An empty token is not saved, so the previous one stays in BasicConfig.
            if (token.isEmpty()) {
              return;
            }
            BasicConfig.getInstance(appContext).setSynCheckPass(token);
          }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
      }
    );
  }

  public void reportLocation() {
    if (!isNetworkAvailable()) {
      Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
      return;
    }
    // Nothing is sent while either coordinate is exactly 0.
    if (0 == ActivationConfig.getInstance().getLatitude() || 0 == ActivationConfig.getInstance().getLongitude()) {
      return;
    }
    // Coordinates are sent as their String.valueOf text, together with the token saved by
    // fetchToken.
    HttpManager.getInstance(appContext).doHttpRequest(
      HttpManager.getInstance(appContext).getServerAPI().UploadLocation(BasicConfig.getInstance(null).getLoginUser(), BasicConfig.getInstance(null).getSynCheckPass(),
        String.valueOf(ActivationConfig.getInstance().getLatitude()), String.valueOf(ActivationConfig.getInstance().getLongitude())),
      new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if (response == null || response.code() != 200) {
            return;
          }
          JsonObject jsonObject = response.body();
          int status = jsonObject.get("status").getAsInt();
          if (status == 0) {
            Log.i("Show", "Success");
          } else if (status == 40004 || status == 40001) {
            // Token rejected: request a new one
            fetchToken();
          }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
      }
    );
  }

  public void sendMessage() {
    if (!isNetworkAvailable()) {
      Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
      return;
    }
    HttpManager.getInstance(appContext).doHttpRequest(
      HttpManager.getInstance(appContext).getServerAPI().requestHelp(BasicConfig.getInstance(null).getLoginUser(), BasicConfig.getInstance(null).getSynCheckPass()),
      new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if (response == null || response.code() != 200) {
            return;
          }
          JsonObject jsonObject = response.body();
          int status = jsonObject.get("status").getAsInt();
          Toast toast;
          if (status == 0) {
            toast = Toast.makeText(appContext, appContext.getResources().getString(R.string.sendMessageSuccess), Toast.LENGTH_SHORT);
          } else {
            // Any non-zero status shows the server's info text instead of the success string.
            String info = jsonObject.get("info").getAsString();
            toast = Toast.makeText(appContext, info, Toast.LENGTH_SHORT);
          }
          toast.show();
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
      }
    );
  }


  public void startSync() {
    syncing = true;
    handler.post(syncRunnable);
  }

  public void stopSync() {
    syncing = false;
    handler.removeCallbacks(syncRunnable);
  }

  public boolean isSyncing() {
    return syncing;
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting also counts as available.
    return null != networkInfo && networkInfo.isConnectedOrConnecting();
  }

  public void fetchUserList() {
    if (!isNetworkAvailable()) {
      Toast.makeText(appContext, appContext.getString(R.string.SynNoNetworkConnect), Toast.LENGTH_SHORT).show();
      return;
    }
    HttpManager.getInstance(appContext).doHttpRequest(
      HttpManager.getInstance(appContext).getServerAPI().getListChildGroupLocation(BasicConfig.getInstance(null).getLoginUser(), BasicConfig.getInstance(null).getSynCheckPass()),
      new Callback<JsonObject>() {
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
          if (response == null || response.code() != 200) {
            return;
          }
          JsonObject jsonObject = response.body();
          int status = jsonObject.get("status").getAsInt();
          if (status == 0) {
            try {
              // Re-serializes the recordList element to JSON text so org.json can parse it; if the
              // element is missing, get returns null and toString throws, which the catch below
              // absorbs.
              String recordList = jsonObject.get("recordList").toString();
              if (recordList != null) {
                JSONArray jsonArray = new JSONArray(recordList);
                if (userList == null) {
                  userList = new ArrayList<Item>() {{
                  }};
                }
                // The list is cleared before parsing, so a bad record leaves it partly filled:
                // with two records where the second lacks latitude, getDouble throws, the list
                // holds only the first Item and postItems is never called.
                userList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject userObject = jsonArray.optJSONObject(i);
                  // Item fields carry location data: name holds userName, unit the nickname, value
                  // the latitude, tolerance the longitude and count the locationOnline value.
                  Item item = new Item();
                  item.setName(userObject.getString("userName"));
                  item.setUnit(userObject.getString("userNickName"));
                  item.setValue(userObject.getDouble("latitude"));
                  item.setTolerance(userObject.getDouble("longitude"));
                  item.setCount(userObject.getInt("locationOnline"));
                  userList.add(item);
                }
                // Posts the same list object that getUserList returns.
                ItemEvents.postItems(userList);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {

        }
      }
    );
  }

  public ArrayList<Item> getUserList() {
    // Recreates an empty list if the field is null, so callers never receive null.
    if (userList == null) {
      userList = new ArrayList<Item>() {{
      }};
      userList.clear();
    }
    return userList;
  }
}
