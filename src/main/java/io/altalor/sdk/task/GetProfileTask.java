/*
 * Loads the connected user's profile through AccountService on a background thread and returns it
 * as the task result. The service is rebuilt from context, base URL and client id on every run.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.service.AccountService;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class GetProfileTask extends AsyncTask<Void, Void, ConnectUserDto> {

    private static final String TAG = "GetProfileTask";

    private Context context;
    private String baseUrl;
    private String clientId;

    public GetProfileTask(Context context, String baseUrl, String clientId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }

    @Override
    protected ConnectUserDto doInBackground(Void... params) {
        // Constructed on the worker thread, so its setup never blocks the UI.
        AccountService accountService = new AccountService(this.context, this.baseUrl, this.clientId);
        ConnectUserDto connectUser = accountService.getConnectUser();
        Log.d(TAG, "Connected user: " + connectUser);
        return connectUser;
    }

    @Override
    protected void onPostExecute(ConnectUserDto item) {
        super.onPostExecute(item);
    }
}
