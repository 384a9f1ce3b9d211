/*
 * Abstract SQLiteOpenHelper that stores its database either in the app's default location or as a
 * file in the external-storage database directory. The choice is fixed in the constructor through
 * dbFile, which is null for the default location, and both getters branch on it.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库操作类
 *
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public File dbFile;

    /**
     * With useDefaultLocation false, this throws IllegalStateException when external storage is
     * not mounted.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, boolean useDefaultLocation) {
        super(context, name, factory, version);
        // when not using the default location, the database lives in a file on external storage
        dbFile = useDefaultLocation ? null : StorageDirs.createFileIfAbsent(StorageDirs.getDatabaseDir(), name);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = dbFile == null ? super.getWritableDatabase() : SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // onCreate runs on every open, not only for a new database.
        onCreate(db);
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = dbFile == null ? super.getReadableDatabase() : SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        onCreate(db);
        return db;
    }

}
