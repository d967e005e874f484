package com.zallalio.HandNovel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's Integer and Long values in its SharedPreferences, each under its own type: a
 * value put as an Integer comes back as an Integer, one put as a Long as a Long. An unset key gives
 * the default.
 */
public class sp_usercolor {
    private static final String FILE_NAME = "sp_usercolor";

    public void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putInt(key, (Integer) value);
        }
        editor.apply();
    }

    public Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getInt(key, (Integer) defaultValue);
    }
}
