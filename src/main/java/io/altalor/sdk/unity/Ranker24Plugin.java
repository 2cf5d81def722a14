/*
 * Exposes device info and a URL-opening call to Unity through a lazily created singleton. Both
 * calls work from UnityPlayer.currentActivity: getDevice reads DeviceService synchronously on the
 * calling thread, while openWebView starts ActivityWebview, a separate activity, with the URL.
 */
package io.altalor.sdk.unity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.altalor.sdk.ActivityWebview;
import io.altalor.sdk.service.DeviceService;

public class Ranker24Plugin {

    private static final String LOG_TAG = "Ranker24Plugin";

    public static Activity mainActivity;

    private static Ranker24Plugin instance;

    private Gson gson;

    private WebView webView;
    private LinearLayout webLayout;

    private Ranker24Plugin() {
    }

    public static Ranker24Plugin getInstance() {
        if (instance == null) {
            instance = new Ranker24Plugin();
        }
        return instance;
    }

    public String getDevice() {
        // Runs on the caller's thread, unlike GetDeviceTask, so any blocking in getDeviceInfo
        // blocks the Unity caller.
        DeviceService service = new DeviceService(UnityPlayer.currentActivity.getApplicationContext());
        return service.getDeviceInfo();
    }

    public void openWebView(String url) {
        Log.i(LOG_TAG, "URL: " + url);

        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // The URL travels as the string extra "url"; startActivity is posted to the UI thread
            // of the current Unity activity.
            Intent intent = new Intent(UnityPlayer.currentActivity, ActivityWebview.class);
            intent.putExtra("url", url);
            UnityPlayer.currentActivity.startActivity(intent);
        });
    }

    private String convertJsonString(Object object) {
        gson = new Gson();
        if (object != null) {
            String jsonString = gson.toJson(object);
            Log.i(LOG_TAG, "-- JSON string: " + jsonString);
            return jsonString;
        }
        return null;
    }

}
