package jp.co.welrirel.android.shoemconfig.worker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media provider for files (content://media/external[_primary]/file): each row is a
 * file under the external storage, at its relative path and display name.
 */
public class MediaStoreHost extends ContentProvider {
    private SQLiteDatabase db;

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name, relative_path, _data, mime_type, title, is_pending)");
        return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        values.put("_data", Environment.getExternalStorageDirectory() + "/" + values.getAsString("relative_path")
                + values.getAsString("_display_name"));
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, selection, args, null, null, order);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        File file = file(uri);
        if (file != null) file.delete();
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override public String getType(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"mime_type"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) throw new FileNotFoundException(uri.toString());
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private File file(Uri uri) {
        try (Cursor c = db.query("files", new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        }
    }
}
