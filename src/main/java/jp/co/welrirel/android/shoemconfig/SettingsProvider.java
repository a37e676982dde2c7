package jp.co.welrirel.android.shoemconfig;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Holds the values other apps read from this app, such as {sw_update_disable}. Each insert
 * stores its values; a query returns one row with every stored value.
 */
public class SettingsProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.welrirel.android.shoemconfig.settingsprovider");

    protected String getPreferencesName() {
        return "SettingsProvider";
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, ?> values = getPreferences().getAll();
        String[] columns = projection != null ? projection : values.keySet().toArray(new String[0]);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = values.get(columns[i]);
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            return 0;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                // Kept as 1 or 0, as a database column would hold it.
                editor.putInt(key, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value == null ? null : value.toString());
            }
        }
        editor.apply();
        getContext().getContentResolver().notifyChange(uri, null);
        return values.size();
    }
}
