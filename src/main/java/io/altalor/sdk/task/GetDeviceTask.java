/*
 * Reads device info as a string on a background thread and hands it to a Handler. doInBackground
 * asks DeviceService.getDeviceInfo; onPostExecute, on the UI thread, sends the string as the obj
 * of a Message.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.service.DeviceService;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class GetDeviceTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GetDeviceTask";

    private Context context;
    private Handler handler;

    public GetDeviceTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.d(TAG, "doInBackground context: " + this.context);
        DeviceService deviceService = new DeviceService(this.context);
        String deviceInfoString = deviceService.getDeviceInfo();
        Log.d(TAG, "Device Info: " + deviceInfoString);
        return deviceInfoString;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute result: " + result);
        // The handler passed to the constructor is dereferenced here and must not be null; the
        // receiver casts obj to String, which is null when the service returned null.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
