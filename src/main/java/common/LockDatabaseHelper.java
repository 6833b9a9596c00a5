/*
 * Stores the locked apps as rows of one table, with the package name as primary key, so each app
 * appears at most once. isLocked and getLockedCount read the table, and setLocked adds or removes
 * a row.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the package names of the locked apps.
 */
public class LockDatabaseHelper extends SQLiteOpenHelper {

    public LockDatabaseHelper(Context context) {
        super(context, "applock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locked (package TEXT PRIMARY KEY)");
    }

    /**
     * With version 1 passed in the constructor, onUpgrade is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isLocked(String packageName) {
        try (Cursor cursor = getReadableDatabase().query("locked", null, "package = ?",
                new String[]{packageName}, null, null, null)) {
            // moveToFirst is true exactly when a row for the package exists.
            return cursor.moveToFirst();
        }
    }

    public void setLocked(String packageName, boolean locked) {
        if (locked) {
            ContentValues values = new ContentValues();
            values.put("package", packageName);
            // CONFLICT_IGNORE makes locking an already locked app a no-op instead of an error.
            getWritableDatabase().insertWithOnConflict("locked", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getWritableDatabase().delete("locked", "package = ?", new String[]{packageName});
        }
    }

    public long getLockedCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "locked");
    }
}
