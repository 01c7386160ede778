/*
 * Entry screen that asks the server on every resume whether a session is active and routes to
 * afterLogin or afterLogout. On a success status it first stores the account type, secondary
 * account type and email through the BaseActivity setters. An HTTP failure opens ActivityError and
 * closes this screen instead.
 */
package com.dradadex.beyondbonus.htc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class ActivityDoor extends BaseActivity {

  final Activity activity = this;
  final static String TAG = "ActivityDoor";
  static Resources resources;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.v(TAG, "call onCreate");
    super.onCreate(savedInstanceState);

    resources = getResources();

    getSupportActionBar().hide();

    // onCreate runs before onResume, so initPref has finished before checkSession sends its
    // request.
    initPref();

  }

  @Override
  protected void onResume() {
    Log.v(TAG, "call onResume");
    super.onResume();
    // Checking here rather than in onCreate repeats the check each time the screen returns to the
    // foreground.
    checkSession();
  }

  public void checkSession() {
    Log.v(TAG, "call checkSession");
    final String apiUrl = BaseActivity.composeApiUrl("isLogin");
    httpClient.get(apiUrl, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
        Log.v(TAG, "start checking login...");
        loadingDialog = ProgressDialog.show(activity, "",
            "Connecting Server... Please wait.", true);
      }

      @Override
      public void onFinish() {
        Log.v(TAG, "finish checking login...");
        if (loadingDialog != null)
          loadingDialog.dismiss();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        Log.v(TAG, "failed to check is login: " + error.getMessage());
        if (loadingDialog != null)
          loadingDialog.dismiss();

        Intent intent = new Intent(getApplicationContext(), ActivityError.class);
        startActivity(intent);

        // Finishing keeps Back on the error screen from returning to this blank screen.
        finish();
      }

      @Override
      public void onSuccess(String response) {
        Log.v(TAG, "response: " + response);

        // Stays false when the status is not "success" or parsing throws, so any malformed reply
        // leads to afterLogout, even if some setters have already run.
        boolean isLogin = false;

        try {
          JSONObject json = new JSONObject(response);
          if (json.getString("status").equals("success")) {
            setThisUserRole(json.getString("accountType"));
            setThisUserRole2(json.getString("accountType2"));
            setThisUserId(json.getString("email"));
            isLogin = json.getBoolean("login");
          }
        } catch (Exception e) {
          Log.v(TAG, "failed to parse grabbed data: " + e.getMessage());
          e.printStackTrace();
        }

        if (isLogin) {
          Log.v(TAG, "already login");
          afterLogin();
        } else {
          Log.v(TAG, "not yet login");
          afterLogout();
        }
      }

    });
  }

}
