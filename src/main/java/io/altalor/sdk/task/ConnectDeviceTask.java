/*
 * Connects the device through ConnectService on a background thread and makes the connected user
 * the task result. A new ConnectService is built from the stored context, base URL and client id
 * on each run.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.service.ConnectService;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class ConnectDeviceTask extends AsyncTask<Void, Void, ConnectUserDto> {

    private static final String TAG = "ConnectAltalorTask";

    private Context context;
    private String baseUrl;
    private String clientId;

    public ConnectDeviceTask(Context context, String baseUrl, String clientId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }

    @Override
    protected ConnectUserDto doInBackground(Void... params) {
        // Built inside doInBackground, so any work its constructor does also stays off the UI
        // thread.
        ConnectService connectService = new ConnectService(context, this.baseUrl, this.clientId);
        ConnectUserDto connectUser = connectService.connectDevice();
        Log.d(TAG, "Connected User: " + connectUser);
        return connectUser;
    }

    /**
     * Only defers to the default AsyncTask behaviour, so nothing acts on the user on the UI
     * thread; a caller reads the result, for example through get().
     */
    @Override
    protected void onPostExecute(ConnectUserDto item) {
        super.onPostExecute(item);
    }
}
