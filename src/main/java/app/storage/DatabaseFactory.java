/*
 * Opens the login database at version 1 through DatabaseHelper and declares its two tables.
 * login_device holds device identifier columns and has no key. login_behavior holds one row per
 * reported step, with an autoincrement id and timing, status and code columns. getInstance builds
 * one shared instance from the application context, so no Activity is kept alive by it. onUpgrade
 * is empty, so a version bump alone changes no tables.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The login database in the app's default database directory.
 */
public class DatabaseFactory extends DatabaseHelper {
    public static volatile DatabaseFactory instance;

    public DatabaseFactory(Context context) {
        super(context, "login_record.db", null, 1, true);
    }

    /**
     * Double-checked locking on the volatile field: only the first caller's context is used, and
     * contexts passed in later calls are ignored.
     */
    public static DatabaseFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseFactory.class) {
                if (instance == null) {
                    instance = new DatabaseFactory(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs on every open (DatabaseHelper), so the tables are created only when absent.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS on both tables keeps repeated onCreate calls from failing on tables that
        // already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS login_device (DID TEXT, EI TEXT, SI TEXT, CID TEXT, MA TEXT,"
                + " appPlatform TEXT, device TEXT, deviceName TEXT, oaid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS login_behavior (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " DID TEXT, telcom TEXT, sdkMode TEXT, osVersion TEXT, romVersion TEXT, sdkVersion TEXT,"
                + " uuid TEXT, ip TEXT, network TEXT, dbm TEXT, wifidbm TEXT, processName TEXT, method TEXT,"
                + " beginTime TEXT, costTime INTEGER, stepTime INTEGER, status TEXT, resCode TEXT, resDesc TEXT,"
                + " innerCode TEXT, innerDesc TEXT, count INTEGER, sid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
