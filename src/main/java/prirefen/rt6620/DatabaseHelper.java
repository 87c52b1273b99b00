/*
 * Keeps the app's settings as text key/value rows in one SQLite table. The table has no unique
 * key, so the methods work row by row: getCount tells how many rows a key has, insertSingle always
 * adds a row even when the key already has one, updateSingle rewrites every row of the key but
 * adds none, and querySingle reads the value of the first row it finds. Calling insertSingle only
 * while getCount is 0 keeps a single row per key.
 */
package prirefen.rt6620;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored settings: one table of key/value rows (clickSound, beepSound, alwaysOn,
 * deviceName, deviceAddress).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "settings";

    public DatabaseHelper(Context context) {
        super(context, "massage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or UNIQUE constraint, so repeated inserts of one key give duplicate rows.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 0 means the key has no row yet; a count above 1 means it was inserted more than once.
     */
    public int getCount(String key) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "key = ?",
                new String[] {key});
    }

    public void insertSingle(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * When the key has no row this changes nothing and does not add one.
     */
    public void updateSingle(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        getWritableDatabase().update(TABLE, values, "key = ?", new String[] {key});
    }

    /** The key's value, or null when it has no row. */
    public String querySingle(String key) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] {"value"}, "key = ?",
                new String[] {key}, null, null, null);
        try {
            // With duplicate rows the query sets no order, so which value comes first is not
            // fixed; finally closes the cursor even when reading fails.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
