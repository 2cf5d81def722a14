/*
 * Reports an ad view to PointService on a background thread and returns the server's AdWatchDto.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.dto.AdWatchDto;
import io.altalor.sdk.service.PointService;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class WatchAdTask extends AsyncTask<AdWatchDto, Void, AdWatchDto> {

    private static final String TAG = "WatchAdTask";

    private Context context;
    private String baseUrl;

    public WatchAdTask(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected AdWatchDto doInBackground(AdWatchDto... params) {
        PointService pointService = new PointService(this.context, this.baseUrl);
        // Only the first argument is sent; any further AdWatchDto values passed to execute are
        // ignored.
        AdWatchDto adWatchDto = pointService.watchAd(params[0]);
        Log.d(TAG, "AdWatchDto: " + adWatchDto);
        return adWatchDto;
    }

    @Override
    protected void onPostExecute(AdWatchDto item) {
        super.onPostExecute(item);
    }
}
