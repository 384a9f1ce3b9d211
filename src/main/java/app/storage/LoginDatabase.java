/*
 * Stores login device details and behavior records in a local SQLite database. Each public method
 * opens a writable database through the helper, does one job, and closes the database in its
 * finally block. Devices are written to login_device once per DID and read back in bulk. Behaviors
 * go to login_behavior, where a repeat whose sid is already stored is folded into that row instead
 * of being added. A batch can be read with getBehaviorsWithLimit, which leaves the id of its last
 * row in lastId, and then removed with deleteBehaviorsUpTo(lastId). Every method except the
 * constructor catches and prints its exceptions, so failures appear as null, false, 0 or a skipped
 * write.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.helper.BehaviorRecord;
import app.helper.AuthConfig;

import java.util.ArrayList;
import java.util.List;

public class LoginDatabase {
    /**
     * Source of every database handle used here. Each public method asks it for a writable
     * database and closes that database before returning.
     */
    public DatabaseFactory helper;
    // 마지막으로 읽은 행위의 id
    public long lastId;
    // login_behavior 테이블에 새 행위를 삽입할지 여부
    public boolean needInsert;

    public LoginDatabase(Context context) {
        helper = DatabaseFactory.getInstance(context);
    }

    // 단말정보 보존
    public void saveDevice(AuthConfig device) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opening happens under the instance lock, the same monitor closeDatabase holds.
            // Opening and closing on one LoginDatabase therefore never interleave, but the queries
            // between them run outside the lock.
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            ContentValues cv = new ContentValues();
            cv.put("DID", device.appId);
            cv.put("EI", device.appKey);
            cv.put("SI", device.sign);
            cv.put("CID", device.packageName);
            cv.put("MA", device.operator);
            cv.put("appPlatform", device.version);
            cv.put("device", device.deviceId);
            cv.put("deviceName", device.imsi);
            cv.put("oaid", device.ip);
            // Only DID is selected because the query just checks existence. If a row with this
            // appId is already stored, it is left as it was, and this method never writes the
            // device's other fields to it.
            cursor = db.query("login_device", new String[]{"DID"},
                    "DID = ?", new String[]{device.appId}, null, null, null, null);
            if (cursor.getCount() == 0) {
                db.insert("login_device", null, cv);
            }
        } catch (Exception e) {
            // Any failure is printed and dropped, so the caller cannot tell whether the device was
            // stored.
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase(db);
        }
    }

    // 현재 행위 업로드 중복제거 보존
    public void saveBehavior(BehaviorRecord behavior, boolean repeat) {
        SQLiteDatabase db = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            // This flag is reset on every call so that a value left by an earlier call cannot
            // block this insert. mergeBehaviorBySid clears it only after it finds a row with the
            // same sid and hands it to updateBehavior.
            this.needInsert = true;
            //1.현재 행위 반복 여부 판단
            if (repeat) {
                // The merged row adds the new cost time and step time to its own columns.
                mergeBehaviorBySid(behavior.sid, behavior.costTime, behavior.stepTime, db);
            }
            //2.새로운 행위 저장
            if (needInsert == true || !repeat) {
                // A row is added when repeat is false, or when repeat is true but no stored row
                // has this sid. It is also added when the merge threw before its update, because
                // needInsert then stays true.
                ContentValues cv = new ContentValues();
                cv.put("DID", behavior.did);
                cv.put("telcom", behavior.telcom);
                cv.put("sdkMode", behavior.sdkMode);
                cv.put("osVersion", behavior.osVersion);
                cv.put("romVersion", behavior.romVersion);
                cv.put("sdkVersion", behavior.sdkVersion);
                cv.put("uuid", behavior.uuid);
                cv.put("ip", behavior.ip);
                cv.put("network", behavior.network);
                cv.put("dbm", behavior.dbm);
                cv.put("wifidbm", behavior.wifiDbm);
                cv.put("processName", behavior.processName);
                cv.put("method", behavior.method);
                cv.put("beginTime", behavior.beginTime);
                cv.put("costTime", behavior.costTime);
                cv.put("stepTime", behavior.stepTime);
                cv.put("status", behavior.status);
                cv.put("resCode", behavior.resCode);
                cv.put("resDesc", behavior.resDesc);
                cv.put("innerCode", behavior.innerCode);
                cv.put("innerDesc", behavior.innerDesc);
                // A new row always starts with count 1. Each later merge on the same sid raises
                // the count by one.
                cv.put("count", 1);
                cv.put("sid", behavior.sid);

                db.insert("login_behavior", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    // 단말 정보 읽기
    public List<AuthConfig> getDevices() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            // A null projection returns all columns. Rows come back sorted by DID text.
            cursor = db.query("login_device", null, null, null, null, null, "DID ASC", null);
            List<AuthConfig> devices = new ArrayList<>();
            while (cursor.moveToNext()) {
                AuthConfig device = new AuthConfig();
                device.appId = cursor.getString(cursor.getColumnIndex("DID"));
                device.appKey = cursor.getString(cursor.getColumnIndex("EI"));
                device.sign = cursor.getString(cursor.getColumnIndex("SI"));
                device.packageName = cursor.getString(cursor.getColumnIndex("CID"));
                device.operator = cursor.getString(cursor.getColumnIndex("MA"));
                device.version = cursor.getString(cursor.getColumnIndex("appPlatform"));
                device.deviceId = cursor.getString(cursor.getColumnIndex("device"));
                device.imsi = cursor.getString(cursor.getColumnIndex("deviceName"));
                device.ip = cursor.getString(cursor.getColumnIndex("oaid"));
                devices.add(device);
            }
            // An empty table gives an empty list. Any exception skips this return and falls
            // through to the null below.
            return devices;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase(db);
        }
        return null;
    }

    // 행위 읽기 지정된 개수만큼
    public List<BehaviorRecord> getBehaviorsWithLimit(String limit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            // The limit string becomes the SQL LIMIT clause, for example "50". A null limit reads
            // every row. Sorting by id ascending makes the batch the lowest ids first.
            cursor = db.query("login_behavior", null, null, null, null, null, "id ASC", limit);
            List<BehaviorRecord> behaviors = new ArrayList<>();
            while (cursor.moveToNext()) {
                BehaviorRecord behavior = new BehaviorRecord();
                behavior.did = cursor.getString(cursor.getColumnIndex("DID"));
                behavior.telcom = cursor.getString(cursor.getColumnIndex("telcom"));
                behavior.sdkMode = cursor.getString(cursor.getColumnIndex("sdkMode"));
                behavior.osVersion = cursor.getString(cursor.getColumnIndex("osVersion"));
                behavior.romVersion = cursor.getString(cursor.getColumnIndex("romVersion"));
                behavior.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
                behavior.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                behavior.ip = cursor.getString(cursor.getColumnIndex("ip"));
                behavior.network = cursor.getString(cursor.getColumnIndex("network"));
                behavior.dbm = cursor.getString(cursor.getColumnIndex("dbm"));
                behavior.wifiDbm = cursor.getString(cursor.getColumnIndex("wifidbm"));
                behavior.processName = cursor.getString(cursor.getColumnIndex("processName"));
                behavior.method = cursor.getString(cursor.getColumnIndex("method"));
                behavior.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                behavior.costTime = cursor.getLong(cursor.getColumnIndex("costTime"));
                behavior.stepTime = cursor.getLong(cursor.getColumnIndex("stepTime"));
                behavior.status = cursor.getString(cursor.getColumnIndex("status"));
                behavior.resCode = cursor.getString(cursor.getColumnIndex("resCode"));
                behavior.resDesc = cursor.getString(cursor.getColumnIndex("resDesc"));
                behavior.innerCode = cursor.getString(cursor.getColumnIndex("innerCode"));
                behavior.innerDesc = cursor.getString(cursor.getColumnIndex("innerDesc"));
                behavior.count = cursor.getInt(cursor.getColumnIndex("count"));
                behavior.sid = cursor.getString(cursor.getColumnIndex("sid"));
                // Because rows come sorted by id, this field ends as the highest id in the batch.
                // Example: with ids 3 to 60 stored and limit "50", the rows read are 3 to 52 and
                // lastId becomes 52. If no row is read, lastId keeps the value from the previous
                // call.
                lastId = cursor.getInt(cursor.getColumnIndex("id"));
                behaviors.add(behavior);
            }
            return behaviors;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            closeDatabase(db);
        }
        // Reached only after an exception, so null means failure and an empty list means no rows.
        return null;
    }

    // 행위 개수가 지정된 수를 초과하는지 확인
    public boolean isBehaviorCountAbove(int limit) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            cursor = db.rawQuery("select count(*) from login_behavior", null);
            cursor.moveToFirst();
            // The comparison is strict. With limit 100, a count of 100 gives false and a count of
            // 101 gives true. A failed query also returns false, which looks the same as not being
            // above the limit.
            return cursor.getLong(0) > limit;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase(db);
        }
        return false;
    }

    // 행위 개수 읽기
    public long getBehaviorCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            cursor = db.rawQuery("select count(*) from login_behavior", null);
            cursor.moveToFirst();
            // count(*) always yields one row, so moveToFirst has a value to read.
            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            closeDatabase(db);
        }
        // A failure returns 0, the same value as an empty table.
        return 0L;
    }

    // 데이터베이스에서 지정된 ID 이하의 모든 행위를 삭제합니다.
    public void deleteBehaviorsUpTo(long lastId) {
        SQLiteDatabase db = null;
        try {
            synchronized (this) {
                db = helper.getWritableDatabase();
            }
            // The parameter hides the field of the same name, so the caller must pass the id
            // explicitly. Example: after the batch above, passing 52 deletes ids 3 to 52 and
            // leaves ids 53 to 60.
            db.delete("login_behavior", "id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
        }
    }

    // 데이터베이스 연결 닫기
    public final synchronized void closeDatabase(SQLiteDatabase db) {
        // db is null when getWritableDatabase threw, so there is nothing to close.
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // sid에 따라 중복 제거
    public final void mergeBehaviorBySid(String sid, long costTime, long stepTime, SQLiteDatabase db) {
        // Works on the caller's open database and does not close it. saveBehavior closes it after
        // this method and any insert have finished.
        Cursor cursor = null;
        try {
            int rowId = 0;
            List<BehaviorRecord> behaviors = new ArrayList<>();
            // String.valueOf turns a null sid into the text "null", so a null sid is matched
            // against that string.
            cursor = db.rawQuery("select * from login_behavior where sid = ?", new String[]{String.valueOf(sid)});
            // The query has no ORDER BY, so "last" is whatever row SQLite returns last. Only that
            // one row is read and later updated, and any other rows with the same sid are left
            // unchanged.
            if (cursor.moveToLast()) {
                BehaviorRecord behavior = new BehaviorRecord();
                behavior.did = cursor.getString(cursor.getColumnIndex("DID"));
                behavior.telcom = cursor.getString(cursor.getColumnIndex("telcom"));
                behavior.sdkMode = cursor.getString(cursor.getColumnIndex("sdkMode"));
                behavior.osVersion = cursor.getString(cursor.getColumnIndex("osVersion"));
                behavior.romVersion = cursor.getString(cursor.getColumnIndex("romVersion"));
                behavior.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
                behavior.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                behavior.ip = cursor.getString(cursor.getColumnIndex("ip"));
                behavior.network = cursor.getString(cursor.getColumnIndex("network"));
                behavior.dbm = cursor.getString(cursor.getColumnIndex("dbm"));
                behavior.wifiDbm = cursor.getString(cursor.getColumnIndex("wifidbm"));
                behavior.processName = cursor.getString(cursor.getColumnIndex("processName"));
                behavior.method = cursor.getString(cursor.getColumnIndex("method"));
                behavior.beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                behavior.costTime = cursor.getLong(cursor.getColumnIndex("costTime"));
                behavior.stepTime = cursor.getLong(cursor.getColumnIndex("stepTime"));
                behavior.status = cursor.getString(cursor.getColumnIndex("status"));
                behavior.resCode = cursor.getString(cursor.getColumnIndex("resCode"));
                behavior.resDesc = cursor.getString(cursor.getColumnIndex("resDesc"));
                behavior.innerCode = cursor.getString(cursor.getColumnIndex("innerCode"));
                behavior.innerDesc = cursor.getString(cursor.getColumnIndex("innerDesc"));
                behavior.count = cursor.getInt(cursor.getColumnIndex("count"));
                behavior.sid = cursor.getString(cursor.getColumnIndex("sid"));
                behaviors.add(behavior);
                rowId = cursor.getInt(cursor.getColumnIndex("id"));
            }
            // The list holds at most one record. rowId stays 0 when no row matched.
            if (behaviors.size() > 0) {
                updateBehavior(behaviors.get(0), costTime, stepTime, rowId, db);
                // updateBehavior catches its own errors, so needInsert becomes false even when the
                // update changed no row. In that case saveBehavior adds no new row.
                needInsert = false;
            } else {
                needInsert = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 행위 정보 업데이트
    public final void updateBehavior(BehaviorRecord info, long costTime, long stepTime, int rowId, SQLiteDatabase db) {
        try {
            ContentValues cv = new ContentValues();
            // Only count, costTime and stepTime change; every other column keeps the stored row's
            // value. Example: a stored row with count 2, costTime 100 and stepTime 30, merged with
            // costTime 50 and stepTime 10, becomes count 3, costTime 150 and stepTime 40.
            cv.put("count", info.count + 1);
            cv.put("costTime", info.costTime + costTime);
            cv.put("stepTime", info.stepTime + stepTime);
            // The id is bound as text, so only the single row that mergeBehaviorBySid read is
            // updated. The number of rows changed is not checked.
            db.update("login_behavior", cv, "id=?", new String[]{rowId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
