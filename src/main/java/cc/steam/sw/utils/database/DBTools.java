/*
 * Runs query, insert, update and delete on one DBHelper's database and turns each RuntimeException
 * from the platform database into a checked DBException, so callers must handle failures.
 * getInstance keeps one shared object and replaces it whenever the application object has changed.
 */
package cc.steam.sw.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.steam.sw.SWApplication;

/**
 * Table operations over DBHelper's database, opened with the application's context.
 */
public class DBTools {
    private static DBTools instance;
    private final Context context;
    private final DBHelper helper;

    private DBTools(Context context) {
        this.context = context;
        helper = new DBHelper(context);
    }

    /**
     * A new application (e.g. a new test run) gets a new helper.
     */
    public static synchronized DBTools getInstance() {
        SWApplication app = SWApplication.getInstance();
        // Compares by identity with the current application. The first call, or a call after the
        // application object changed, builds a new DBHelper on that application; otherwise the
        // cached one is reused.
        if (instance == null || instance.context != app) {
            instance = new DBTools(app);
        }
        return instance;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) throws DBException {
        try {
            // The caller owns the returned Cursor and must close it; a failure while opening or
            // querying arrives as DBException.
            return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (RuntimeException e) {
            throw new DBException(e);
        }
    }

    public long insertRecord(String table, ContentValues values) throws DBException {
        try {
            // insertOrThrow returns the new row id and throws on a failed insert instead of
            // returning -1, so the caller gets that failure as DBException.
            return helper.getWritableDatabase().insertOrThrow(table, null, values);
        } catch (RuntimeException e) {
            throw new DBException(e);
        }
    }

    public int updateRecord(String table, ContentValues values, String whereClause, String[] whereArgs) throws DBException {
        try {
            return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (RuntimeException e) {
            throw new DBException(e);
        }
    }

    public int delRecord(String table, String whereClause, String[] whereArgs) throws DBException {
        try {
            return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (RuntimeException e) {
            throw new DBException(e);
        }
    }
}
