/*
 * Decides which device identifier the SDK uses and stores it with its type. isAvailable prefers
 * the Google advertising ID, saved with type GAID. If no advertising ID is available, it reads the
 * ID and type from the main app's content provider, but only when that package is installed. In
 * both paths a changed ID triggers PreferenceManager.clear before the new value is saved, so user
 * and token state from the old ID is reset. AdvertisingIdClient must not be called on the main
 * thread; if it is, the exception is caught and treated as no advertising ID.
 */
package io.altalor.sdk.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import io.altalor.sdk.Constants;
import io.altalor.sdk.PreferenceManager;
import io.altalor.sdk.contract.DeviceContract;
import io.altalor.sdk.domain.DeviceInfo;
import io.altalor.sdk.domain.enumeration.DeviceIdType;

public class DeviceService {

    private static final String TAG = "DeviceService";

    private Context context;

    public DeviceService(Context context) {
        this.context = context;
    }

    /**
     * Always labels the ID as GAID, even when it is null. Gson omits null fields by default, so
     * the JSON then has no deviceId key.
     */
    public String getDeviceInfo(){
        String advertisingId = getGoogleAdvertisingId();
        Log.d(TAG, "구글 광고 ID: " + advertisingId);

        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(advertisingId);
        info.setDeviceIdType(DeviceIdType.GAID.toString());
        info.setPlatformType(Constants.PLATFORM_TYPE);
        return convertJsonString(info);
    }

    /**
     * Returns true only if a device ID has just been obtained, either directly or from the main
     * app.
     */
    public Boolean isAvailable(){
        String advertisingId = getGoogleAdvertisingId();
        Log.d(TAG, "구글 광고 ID: " + advertisingId);
        if(advertisingId == null){
            // 메인 앱에서 받아와야함
            boolean isMainAppInstalled = getInstallPackage(Constants.MAIN_APP_PACKAGE_NAME);
            Log.d(TAG, "메인앱 설치 여부 : " + isMainAppInstalled);
            if(isMainAppInstalled){
                String mainAppDeviceId = saveDeviceIdFromMainApp();
                Log.d(TAG, "메인앱에서 가져온 디바이스 ID : " + mainAppDeviceId);
                if(mainAppDeviceId != null){
                    return true;
                }
            }
            return false;
        }else{

            // On first run nothing is stored yet, so there is no clear; the clear happens only
            // when a different ID was saved before.
            String oldAdvertisingId = PreferenceManager.getString(context, Constants.STORE_DEVICE_ID);
            // 이전 device id가 다른 경우..
            if(oldAdvertisingId != null && !oldAdvertisingId.equals(advertisingId)){
                PreferenceManager.clear(context);
            }

            PreferenceManager.setString(context, Constants.STORE_DEVICE_ID, advertisingId);
            PreferenceManager.setString(context, Constants.STORE_DEVICE_ID_TYPE, DeviceIdType.GAID.toString());

            return true;
        }
    }


    /**
     * Returns true whenever the package manager knows the package, even if the app is disabled,
     * because the enabled flag is only logged. The name is trimmed before lookup.
     */
    private Boolean getInstallPackage(String packageName) {
        try {
            ApplicationInfo app = context.getPackageManager().getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA).applicationInfo;
            Log.d(TAG, "Enabled value = " + app.enabled);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "패키지가 설치 되어 있지 않습니다.");
            return false;
        }
    }

    /**
     * Expects the first row keyed ALTALOR_DEVICE_ID and the second ALTALOR_DEVICE_ID_TYPE, read from
     * the key_name and value columns. Returns null if the query throws or gives no cursor or no rows.
     */
    private String saveDeviceIdFromMainApp(){
        String advertisingId = null;

        Cursor cursor;
        try {
            // Any exception from the resolver ends the method with null and leaves preferences
            // untouched.
            cursor = context.getContentResolver().query(DeviceContract.BASE_PATH_URI, null, null, null, null);
        }catch (Exception e){
            // 메인 앱에 연결할 수 없을 경우..
            Log.d(TAG, "메인앱 디바이스 ID 불러오기 실패. " + e.getMessage());
            return null;
        }

        // The main app may answer fewer rows than the two expected.
        if(cursor != null && cursor.moveToFirst()){

            String keyName = cursor.getString(cursor.getColumnIndex("key_name"));
            // Only the first row is checked for the device ID. If its key differs, advertisingId
            // stays null, but the second row's type may still be saved.
            if(keyName.equals(Constants.STORE_DEVICE_ID)) {
                advertisingId = cursor.getString(cursor.getColumnIndex("value"));
                if(advertisingId != null){
                    // 이미 내부 저장소에 해당 device id가 있는 경우
                    if(advertisingId.equals(PreferenceManager.getString(context, Constants.STORE_DEVICE_ID))){
                        cursor.close();
                        return advertisingId;
                    }else {
                        // A new ID resets stored preferences before saving it; the type is then
                        // filled from the second row if that row is present.
                        PreferenceManager.clear(context);
                        PreferenceManager.setString(context, Constants.STORE_DEVICE_ID, advertisingId);
                    }
                }
            }
            if(cursor.moveToNext()) {
                keyName = cursor.getString(cursor.getColumnIndex("key_name"));
                if(keyName.equals(Constants.STORE_DEVICE_ID_TYPE)) {
                    String deviceType = cursor.getString(cursor.getColumnIndex("value"));
                    PreferenceManager.setString(context, Constants.STORE_DEVICE_ID_TYPE, deviceType);
                }
            }
        }
        if(cursor != null){
            cursor.close();
        }
        return advertisingId;
    }





    /**
     * Returns null on any exception, for example when Play services are unavailable or the call
     * runs on the main thread. When ad tracking is limited, this is only logged and the ID is
     * still returned.
     */
    private String getGoogleAdvertisingId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Log.d("광고 ID 트래킹 제한 적용", "isLimitAdTrackingEnabled: " + adInfo.isLimitAdTrackingEnabled());

            String advertisingId = adInfo.getId();
            Log.d("GoogleAdvertisingId", "Ad ID: " + advertisingId);
            return advertisingId;
        } catch (Exception e) {
            Log.d("GoogleAdvertisingId", "Error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null object yields a null string instead of the JSON text "null".
     */
    private String convertJsonString(Object object) {
        String jsonStr = null;
        Gson gson = new Gson();
        if(object != null){
            jsonStr = gson.toJson(object);
        }
        return jsonStr;
    }

}
