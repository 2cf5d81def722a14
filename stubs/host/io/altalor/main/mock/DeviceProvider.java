/*
 * Stand-in for the main app io.altalor.main.mock (another program on the device): its content
 * provider at authority io.altalor.main.external, path device, answers the device ID that it made
 * once and keeps, then its type, as key_name/value rows. install() puts the app into Robolectric's
 * package manager and registers the provider, as on a device that has the main app.
 */
package io.altalor.main.mock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class DeviceProvider extends ContentProvider {

    private String deviceId;

    public static void install() {
        PackageInfo mainApp = new PackageInfo();
        mainApp.packageName = "io.altalor.main.mock";
        mainApp.applicationInfo = new ApplicationInfo();
        mainApp.applicationInfo.packageName = mainApp.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mainApp);
        Robolectric.setupContentProvider(DeviceProvider.class, "io.altalor.main.external");
    }

    @Override
    public boolean onCreate() {
        deviceId = UUID.randomUUID().toString();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"device".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"key_name", "value"});
        cursor.addRow(new Object[]{"ALTALOR_DEVICE_ID", deviceId});
        cursor.addRow(new Object[]{"ALTALOR_DEVICE_ID_TYPE", "UUID"});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
