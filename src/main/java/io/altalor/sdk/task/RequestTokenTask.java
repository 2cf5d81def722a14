/*
 * Requests an access token through AccountService on a background thread and returns whether the
 * request succeeded.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import io.altalor.sdk.service.AccountService;

public class RequestTokenTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private String baseUrl;
    private String clientId;

    public RequestTokenTask(Context context, String baseUrl, String clientId) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AccountService service = new AccountService(this.context, this.baseUrl, this.clientId);
        return service.requestAccessToken();
    }

    /**
     * Leaves the default behaviour in place, so the Boolean is only available through the task
     * result.
     */
    @Override
    protected void onPostExecute(Boolean item) {
        super.onPostExecute(item);
    }
}
