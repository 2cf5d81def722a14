/*
 * Checks on a background thread whether the Altalor service is available, then posts the answer to
 * a Handler. The Boolean result reaches onPostExecute on the UI thread and is sent as the obj of a
 * Message.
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
public class IsAvailableTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "IsAvailableTask";

    private Context context;
    private Handler handler;

    public IsAvailableTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "doInBackground context: " + this.context);
        DeviceService deviceService = new DeviceService(this.context);
        // The primitive answer is autoboxed to the task's Boolean result type on return.
        boolean isAvailable = deviceService.isAvailable();
        Log.d(TAG, "Is available Altalor Connect: " + isAvailable);
        return isAvailable;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute result: " + result);
        // obj always carries a non-null Boolean here, which a receiver such as PluginHelper's
        // resultHandler can unbox directly.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
