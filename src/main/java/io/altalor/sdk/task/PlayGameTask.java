/*
 * Starts or ends a game through PointService on a background thread, choosing by whether a score
 * object is passed. The server's GameScoreDto becomes the task result.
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
public class PlayGameTask extends AsyncTask<GameScoreDto, Void, GameScoreDto> {

    private static final String TAG = "PlayGameTask";

    private Context context;
    private String baseUrl;

    public PlayGameTask(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    @Override
    protected GameScoreDto doInBackground(GameScoreDto... params) {
        PointService pointService = new PointService(this.context, this.baseUrl);
        GameScoreDto gameScoreDto;
        Log.d(TAG, "GameScoreDto: " + params[0]);
        // A non-null first argument ends the game with that score; execute((GameScoreDto) null)
        // starts a new game instead.
        if (params[0] != null) {
            gameScoreDto = pointService.endGame(params[0]);
        } else {
            gameScoreDto = pointService.startGame();
        }
        Log.d(TAG, "GameScore: " + gameScoreDto);
        return gameScoreDto;
    }

    @Override
    protected void onPostExecute(GameScoreDto item) {
        super.onPostExecute(item);
    }
}
