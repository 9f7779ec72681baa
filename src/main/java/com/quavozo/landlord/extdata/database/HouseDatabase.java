/*
 * Caches House objects as JSON text in a house table keyed by the numeric house id. insertOrUpdate
 * serialises a House with Gson and replaces any row with the same id. queryById loads one house
 * back, and queryAll loads several in one IN query. FavHouseDatabase uses these methods to turn
 * its stored ids into full houses.
 */
package com.quavozo.landlord.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.impl.entity.House;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.lang.Logx;
import support.vx.util.IoUtil;

public class HouseDatabase implements DatabaseData.Database {
    private final SQLiteOpenHelper mDBHelper;

    private final String SQL_CREATE_TABLE;
    private static final int VERSION = 1;
    private static final String TAG = HouseDatabase.class.getSimpleName();

    public HouseDatabase(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;

        // _id is an integer primary key filled from houseId, so each house id holds at most one
        // row.
        SQL_CREATE_TABLE = "create table house (_id integer primary key, _json text not null)";
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int ver) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Every path throws IllegalAccessError. A newver other than VERSION reports the mismatch, and
     * a matching one reaches the unsupported-upgrade error.
     */
    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldver, int newver) {
        if (newver == VERSION) {

        } else {
            throw new IllegalAccessError(
                    "onDatabaseUpgrade version error " + newver + ", need version " + VERSION + " version[" + oldver + "->" + newver + "]");
        }

        throw new IllegalAccessError("unsupport upgrade version[" + oldver + "->" + newver + "]");
    }

    public List<House> queryAll(List<Long> houseIds) {
        List<House> houses = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Builds a comma list from the ids; for example, [3, 7] becomes "3,7," and the trim
            // below leaves "3,7". The ids are longs, so the SQL text holds only numbers.
            StringBuilder in = new StringBuilder();
            for (long id : houseIds) {
                in.append(id);
                in.append(",");
            }
            // An empty list leaves nothing to trim, so substring(0, -1) throws and the method
            // returns null through the catch.
            String inStr = in.substring(0, in.length() - 1);
            // There is no ORDER BY, so results need not follow the order of houseIds, and ids
            // without a row are simply absent.
            String sql = "select _json from house where _id in (" + inStr + ")";
            c = db.rawQuery(sql, null);
            Gson gson = new Gson();
            Type type = new TypeToken<House>() {
            }.getType();
            while (c.moveToNext()) {
                String json = c.getString(0);
                House house = gson.fromJson(json, type);
                // Rows whose JSON parses to null are skipped.
                if (house != null) {
                    houses.add(house);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.close(c);
        }
        return houses;
    }

    public void insertOrUpdate(House house) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<House>() {
            }.getType();
            String json = gson.toJson(house, type);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Long.valueOf throws for a non-numeric houseId; the exception is printed and nothing
            // is written.
            cv.put("_id", Long.valueOf(house.houseId));
            cv.put("_json", json);
            // replace overwrites the row with this _id if one exists and otherwise inserts; -1
            // means the write failed.
            long id = db.replace("house", null, cv);
            if (id == -1) {
                Logx.e(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId);
            } else {
                Logx.d(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public House queryById(String houseId) {
        Cursor c = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Limited to one row; a missing id or an error gives null.
            c = db.query("house", new String[]{"_json"}, "_id=?", new String[]{houseId}, null, null, null, "1");
            if (c.moveToNext()) {
                String json = c.getString(0);
                Gson gson = new Gson();
                Type type = new TypeToken<House>() {
                }.getType();
                return gson.fromJson(json, type);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(c);
        }
        return null;
    }
}
