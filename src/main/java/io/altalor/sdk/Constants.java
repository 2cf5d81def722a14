/*
 * Fixed settings shared by the SDK: API and web base addresses for each environment, which
 * AltalorSdk picks by EnvironmentType. It also holds the preference file name, the keys used with
 * PreferenceManager, and a platform label.
 */
package io.altalor.sdk;

public class Constants {
    //api server
    public static final String API_STAGE_SERVER_BASE_URI = "https://api.stage.rewards-platform.example";
    public static final String API_DEV_SERVER_BASE_URI = "https://api.dev.rewards-platform.example";
    public static final String API_PROD_SERVER_BASE_URI = "https://api.rewards-platform.example";

    //web server
    public static final String WEB_STAGE_SERVER_BASE_URI = "http://stage.leaderboard-site.example";
    public static final String WEB_DEV_SERVER_BASE_URI = "http://dev.leaderboard-site.example";
    public static final String WEB_PROD_SERVER_BASE_URI = "https://leaderboard-site.example";

    public static final String MAIN_APP_PACKAGE_NAME = "io.altalor.main.mock";

    //Preference STORE KEY
    public static final String STORE_ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * Holds an epoch-millisecond time; AltalorSdk requests a new token once currentTimeMillis
     * passes it.
     */
    public static final String STORE_ACCESS_TOKEN_EXPIRE = "ACCESS_TOKEN_EXPIRE";
    public static final String STORE_DEVICE_ID = "ALTALOR_DEVICE_ID";
    public static final String STORE_DEVICE_ID_TYPE = "ALTALOR_DEVICE_ID_TYPE";
    public static final String STORE_APP_VERSION = "APP_VERSION";
    public static final String STORE_FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String STORE_USER_ID = "USER_ID";
    /**
     * Read only when the user id stored under STORE_USER_ID is above 0.
     */
    public static final String STORE_AUTHENTICATED = "AUTHENTICATED";
    /**
     * Name of the single private SharedPreferences file that holds all of the keys above.
     */
    public static final String APPLICATION_PREFERENCE = "ALTALOR_SDK_PREFERENCE";

    public static final String PLATFORM_TYPE = "ANDROID";
}
