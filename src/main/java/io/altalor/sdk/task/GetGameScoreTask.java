/*
 * Fetches the current game score through PointService on a background thread. A new PointService
 * is built from the context and base URL on each run.
 */
package io.altalor.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.dto.GameScoreDto;
import io.altalor.sdk.service.PointService;

@RequiresApi(api = Build.VERSION_CODES.FROYO)
public class GetGameScoreTask extends AsyncTask<Void, Void, GameScoreDto> {

    private static final String TAG = "GameScoreStatusTask";

    private Context context;
    private String baseUrl;

    public GetGameScoreTask(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected GameScoreDto doInBackground(Void... params) {
        PointService pointService = new PointService(this.context, this.baseUrl);
        GameScoreDto gameScoreDto = pointService.getGameScore();
        Log.d(TAG, "GameScore: " + gameScoreDto);
        return gameScoreDto;
    }

    /**
     * Adds nothing to the default, so the score is not delivered on the UI thread; a caller reads
     * it through the task result.
     */
    @Override
    protected void onPostExecute(GameScoreDto item) {
        super.onPostExecute(item);
    }
}
