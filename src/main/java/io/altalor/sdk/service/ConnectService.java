/*
 * Registers the device with the server and records the resulting user. connectDevice builds an
 * AppInfo from the stored device ID and type, push token and app version, adds the platform
 * constant and this client's ID, and posts it. A non-null response stores the user ID and
 * authenticated flag that AccountService and PointService later read. DeviceService must have
 * stored a device ID first. The call blocks on execute().
 */
package io.altalor.sdk.service;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import io.altalor.sdk.BuildConfig;
import io.altalor.sdk.Constants;
import io.altalor.sdk.PreferenceManager;
import io.altalor.sdk.api.AltalorApi;
import io.altalor.sdk.domain.AppInfo;
import io.altalor.sdk.dto.ConnectUserDto;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConnectService {

    private static final String TAG = "ConnectService";
    private Context context;
    private AltalorApi altalorApi;
    /**
     * Kept because the client ID travels in the request body, not in a header.
     */
    private String clientId;

    public ConnectService(Context context, String baseUrl, String clientId) {
        this.context = context;
        this.clientId = clientId;
        buildRetrofit(baseUrl);
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void buildRetrofit(String baseUrl) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (BuildConfig.DEBUG) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(chain -> {
                    // The request is forwarded unchanged, with no Authorization header: the token
                    // grant needs the user ID this call is the one to store.
                    return chain.proceed(chain.request());
                })
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        altalorApi = retrofit.create(AltalorApi.class);

    }

    /**
     * Returns null on an IOException or an unsuccessful status; stored preferences are then left
     * as they were.
     */
    public ConnectUserDto connectDevice(){
        AppInfo appInfo = setPlatform();
        Call<ConnectUserDto> callRes = altalorApi.connectDevice(appInfo);

        ConnectUserDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(body != null){
            saveInternalStoreUser(body);
        }
        return body;
    }

    private AppInfo setPlatform(){
        AppInfo info = new AppInfo();
        // The device ID and type come from DeviceService.isAvailable or from its main-app
        // fallback.
        info.setDeviceId(PreferenceManager.getString(context, Constants.STORE_DEVICE_ID));
        info.setDeviceIdType(PreferenceManager.getString(context, Constants.STORE_DEVICE_ID_TYPE));
        info.setPlatformType(Constants.PLATFORM_TYPE);
        info.setClientId(clientId);
        info.setPushToken(PreferenceManager.getString(context, Constants.STORE_FIREBASE_TOKEN));
        info.setAppVersion(PreferenceManager.getString(context, Constants.STORE_APP_VERSION));
        return info;
    }

    private void saveInternalStoreUser(ConnectUserDto dto){
        // The stored user ID becomes the path parameter for the profile, ad-watch and game-score
        // endpoints.
        PreferenceManager.setLong(context, Constants.STORE_USER_ID, dto.getUserId());
        PreferenceManager.setBoolean(context, Constants.STORE_AUTHENTICATED, dto.getAuthenticated());
    }

    private Boolean isAuthenticated(){
        // True only when both hold: a positive stored user ID and a true flag. For example, user
        // ID 0 gives false whatever the flag says.
        return (PreferenceManager.getLong(context, Constants.STORE_USER_ID) > 0 && PreferenceManager.getBoolean(context, Constants.STORE_AUTHENTICATED));
    }

}
