/*
 * Static read and write helpers over one private SharedPreferences file, named by
 * Constants.APPLICATION_PREFERENCE. Each setter opens its own editor and applies one change with
 * commit(), which writes synchronously on the calling thread. Getters fall back to fixed defaults
 * when a key is absent.
 */
package io.altalor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /**
     * Callers rely on these defaults for missing keys: an expiry of 0 forces a token refresh, and
     * a user id of 0 means not authenticated.
     */
    private static final int DEFAULT_VALUE_INT = 0;
    private static final boolean DEFAULT_VALUE_BOOLEAN = false;
    private static final long DEFAULT_VALUE_LONG = 0;
    /**
     * A missing string reads as empty, never as null.
     */
    private static final String DEFAULT_VALUE_STRING = "";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.APPLICATION_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, DEFAULT_VALUE_STRING);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, DEFAULT_VALUE_BOOLEAN);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, DEFAULT_VALUE_INT);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException, so each key
     * must always keep one type.
     */
    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, DEFAULT_VALUE_LONG);
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the token, its expiry and the login flags.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.commit();
    }
}
