package io.altalor.sdk.contract;

import android.net.Uri;

public class DeviceContract {

    public static final String AUTHORITY = "io.altalor.main.external";

    /**
     * Content URI
     */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final String BASE_PATHS = "device";
    public static final Uri BASE_PATH_URI = BASE_URI.buildUpon().appendPath(BASE_PATHS).build();
}
