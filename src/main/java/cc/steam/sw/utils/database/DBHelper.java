/*
 * Opens the local SQLite database swork.db at version 3. When the database is first created, it
 * makes a user table with account, profile, interest and token columns, and a search history table
 * that stores keywords per user.
 */
package cc.steam.sw.utils.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Function:数据库操作类
 *
 */

public class DBHelper extends SQLiteOpenHelper {
    //数据库名
    public static final String DATABASE_NAME = "swork.db";
    //数据库版本
    public static final int DATABASE_VERSION = 3;
    //用户表
    public static final String USER_TABLE =
            "CREATE TABLE IF NOT EXISTS 'user'(_id integer primary key autoincrement,userid text not null, account text not null, nickname text not null, password text not null, picdata text not null, exitstatus text not null, interest text not null, token text not null);";
    //移动端搜索表
    public static final String SEARCH_MOBILE_HISTORY = "CREATE TABLE IF NOT EXISTS SEARCHHIS(id integer primary key autoincrement,userid text not null, keyword text not null);";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户表
        db.execSQL(USER_TABLE);
        //创建移动端搜索表
        db.execSQL(SEARCH_MOBILE_HISTORY);
    }

    /**
     * Upgrades do nothing, so a device that already has an older version keeps its tables
     * unchanged; the CREATE IF NOT EXISTS statements run only from onCreate, on a new database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
