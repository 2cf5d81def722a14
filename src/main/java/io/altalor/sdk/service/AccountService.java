/*
 * Obtains and stores an OAuth access token, then fetches the connected user's profile with it. The
 * interceptor built at construction chooses the Authorization header per request. Paths containing
 * "token" get Basic credentials made from the client ID, and every other path gets a Bearer value
 * read from preferences at send time. requestAccessToken needs the user ID and device ID that
 * ConnectService and DeviceService store, and getConnectUser needs the token it saves. Every call
 * blocks on execute(), so it must run off Android's main thread.
 */
package io.altalor.sdk.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.gson.JsonObject;

import io.altalor.sdk.BuildConfig;
import io.altalor.sdk.Constants;
import io.altalor.sdk.PreferenceManager;
import io.altalor.sdk.api.AltalorApi;
import io.altalor.sdk.dto.ConnectUserDto;
import io.altalor.sdk.dto.DeviceDto;
import io.altalor.sdk.dto.TokenDto;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountService {

    private static final String TAG = "ConnectService";
    private Context context;
    private AltalorApi altalorApi;


    /**
     * Builds the HTTP client immediately. The context is kept so that preference values are read
     * on each request rather than captured here.
     */
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public AccountService(Context context, String baseUrl, String clientId) {
        this.context = context;
        buildRetrofit(baseUrl, clientId);
    }


    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void buildRetrofit(String baseUrl, String clientId) {
        // At BODY level in debug builds, full request and response bodies, including the token
        // response, reach the log. Otherwise the interceptor keeps its default level, which logs
        // nothing.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        if (BuildConfig.DEBUG) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(chain -> {
                    // header 추가
                    String authorization = "";
                    // A substring match on the encoded path. For example, /uaa/api/oauth/token
                    // matches, and so would any other path containing "token".
                    if(chain.request().url().encodedPath().contains("token")){
                        // The client ID serves as both user and password. For example, "abc"
                        // becomes "abc:abc", which encodes to "YWJjOmFiYw==". NO_WRAP keeps a
                        // newline out of the header value.
                        String credentials = clientId + ":" + clientId;
                        authorization = "Basic "+ Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    }else {
                        // Read fresh on every request, so a token saved by requestAccessToken
                        // applies to later calls without rebuilding the client.
                        authorization = "Bearer " + PreferenceManager.getString(context, Constants.STORE_ACCESS_TOKEN);
                    }

                    Log.d("URL Path: ", chain.request().url().encodedPath());
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.addHeader("Authorization", authorization);
                    return chain.proceed(requestBuilder.build());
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
     * Sends a password grant identified by the stored user and device IDs plus the app's
     * signing-key hash. It returns true only when a response body was parsed. An IOException or an
     * unsuccessful HTTP status, for which Retrofit's body() is null, returns false and leaves the
     * stored token unchanged.
     */
    public Boolean requestAccessToken(){

        DeviceDto dto = setDeviceFromStore();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("grant_type", "password");
        jsonObject.addProperty("user_id", dto.getUserId());
        jsonObject.addProperty("device_id", dto.getDeviceId());
        // Can be null when the signature lookup fails; the request is still sent.
        jsonObject.addProperty("key_hash", getPackageKeyHash());

        Call<TokenDto> callRes = altalorApi.getAccessToken(jsonObject);
        TokenDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(body != null){
            saveInternalStoreToken(body);
            return true;
        }
        return false;
    }

    public ConnectUserDto getConnectUser(){
        Call<ConnectUserDto> callRes
                = altalorApi.getConnectUser(PreferenceManager.getLong(context, Constants.STORE_USER_ID));

        ConnectUserDto body = null;
        try {
            body = callRes.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Reads USER_ID and ALTALOR_DEVICE_ID saved earlier by ConnectService and DeviceService.
     */
    private DeviceDto setDeviceFromStore(){
        DeviceDto dto = new DeviceDto();
        dto.setUserId(PreferenceManager.getLong(context, Constants.STORE_USER_ID));
        dto.setDeviceId(PreferenceManager.getString(context, Constants.STORE_DEVICE_ID));
        return dto;
    }

    private void saveInternalStoreToken(TokenDto dto){
        PreferenceManager.setString(context, Constants.STORE_ACCESS_TOKEN, dto.getAccessToken());
        Calendar calendar = Calendar.getInstance();
        // The expiry is an absolute time: now plus expiresIn seconds, in epoch milliseconds. For
        // example, expiresIn 3600 saved at 12:00 gives 13:00.
        calendar.add(Calendar.SECOND, dto.getExpiresIn());
        PreferenceManager.setLong(context, Constants.STORE_ACCESS_TOKEN_EXPIRE, calendar.getTimeInMillis());
    }

    /**
     * Hashes each signing certificate with SHA-1 ("SHA") and Base64-encodes it with DEFAULT flags,
     * which adds a trailing newline. Any failure is logged and the result is null.
     */
    private String getPackageKeyHash() {
        String keyHash = null;
        String packageName = context.getApplicationContext().getPackageName();
        Log.d(TAG, "Package Name: " + packageName);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // keyHash is overwritten on each pass, so with several signatures only the last one's
            // hash is returned.
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Log.e(TAG, "Package Key Hash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return keyHash;
    }


}
