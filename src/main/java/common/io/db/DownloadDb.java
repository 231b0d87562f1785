/*
 * Stores one integer state per URL in a SQLite table whose name also names the database file,
 * "download.db" by default. setState inserts or replaces the row keyed by URL, and getState reads
 * it back; the public pair only forwards to them.
 */
package common.io.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps a state per download URL: 0 unknown, 1 downloading, 2 failed, 3 downloaded.
 */
public class DownloadDb extends SQLiteOpenHelper {

    private final String table;

    public DownloadDb(Context context) {
        this(context, "download");
    }

    /** A database of one table of that name, holding a state per URL. */
    protected DownloadDb(Context context, String table) {
        // Each table name gets its own database file, so subclasses built with different names
        // never share one.
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (url TEXT PRIMARY KEY, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected final int getState(String url) {
        Cursor c = getReadableDatabase().rawQuery("SELECT state FROM " + table + " WHERE url = ?", new String[] {url});
        // A URL with no row reads as 0, the unknown state.
        int state = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return state;
    }

    protected final void setState(String url, int state) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("state", state);
        // CONFLICT_REPLACE on the url primary key overwrites any earlier row, so each URL holds
        // only its latest state.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getDownloadState(String url) {
        return getState(url);
    }

    public void setDownloadState(String url, int state) {
        setState(url, state);
    }

}
