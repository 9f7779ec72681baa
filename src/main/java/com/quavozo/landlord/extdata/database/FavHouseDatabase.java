/*
 * Records which houses each user has marked as favourite, as fav_house rows pairing a user id with
 * a house id. The house data itself lives in HouseDatabase, reached through MainData.
 * insertOrUpdate writes to both tables, getAllFav reads the ids here and loads the houses there,
 * and isFav requires both the pair and the stored house. The database calls made here sit in try
 * blocks that print exceptions and carry on.
 */
package com.quavozo.landlord.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.api.impl.entity.House;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.lang.Logx;
import support.vx.util.IoUtil;

public class FavHouseDatabase implements DatabaseData.Database {
    private final SQLiteOpenHelper mDBHelper;

    private final String SQL_CREATE_TABLE;
    private static final int VERSION = 1;
    private static final String TAG = FavHouseDatabase.class.getSimpleName();

    public FavHouseDatabase(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;

        SQL_CREATE_TABLE = "create table fav_house (_id integer primary key autoincrement, fav_userid integer not null, fav_houseid integer not null)";
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int ver) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Every call ends in IllegalAccessError. A newver other than VERSION throws the
     * version-mismatch error, and a newver equal to VERSION falls through to the
     * unsupported-upgrade error.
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

    public List<House> getAllFav(String userId) {
        List<Long> houseIds = new ArrayList<>();
        List<House> houses;
        Cursor c = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            c = db.query("fav_house", new String[]{"fav_houseid"}, "fav_userid=?", new String[]{userId}, null, null, null);
            while (c.moveToNext()) {
                houseIds.add(c.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(c);
        }

        // queryAll is only called with at least one id, because it builds an IN list from them. No
        // favourites gives an empty list, while a failure inside queryAll gives null.
        if (houseIds.size() > 0) {
            MainData data = (MainData) MainData.getInstance();
            houses = data.getAppDatabaseData().getHouseDatabase().queryAll(houseIds);
        } else {
            houses = new ArrayList<>();
        }
        return houses;
    }

    public void remove(String userId, String houseId) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete("fav_house", "fav_userid=? and fav_houseid=?", new String[]{userId, houseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertOrUpdate(String userId, House house) {
        Cursor c = null;
        try {
            long favHouseId = -1;
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Looks up an existing row for this user and house, so that the replace below reuses
            // its _id instead of adding a duplicate pair.
            c = db.query("fav_house", new String[]{"_id"}, "fav_userid=? and fav_houseid=?", new String[]{userId, house.houseId}, null, null, null);
            if (c.moveToNext()) {
                favHouseId = c.getLong(0);
            }
            c.close();
            ContentValues cv = new ContentValues();
            cv.put("fav_userid", userId);
            cv.put("fav_houseid", house.houseId);
            if (favHouseId != -1) {
                cv.put("_id", favHouseId);
            }
            // With _id set, replace overwrites the existing row; without it, replace inserts a new
            // one, and -1 means failure. For example, a first favourite of house 42 inserts a row,
            // and a second call for the same user and house rewrites that same row.
            long id = db.replace("fav_house", null, cv);
            if (id == -1) {
                Logx.e(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId + ", userId:" + userId);
            } else {
                Logx.d(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId + ", userId:" + userId);
            }
            MainData data = (MainData) MainData.getInstance();
            // The house JSON is refreshed on every call, even when the pair already existed.
            data.getAppDatabaseData().getHouseDatabase().insertOrUpdate(house);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(c);
        }
    }

    public boolean isFav(String userId, String houseId) {
        Cursor c = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            c = db.query("fav_house", new String[]{"_id"}, "fav_userid=? and fav_houseid=?", new String[]{userId, houseId}, null, null, null);
            // A pair whose house record is missing from the house table counts as not favourite.
            if (c.moveToNext()) {
                c.close();
                MainData data = (MainData) MainData.getInstance();
                return data.getAppDatabaseData().getHouseDatabase().queryById(houseId) != null;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(c);
        }
        return false;
    }
}
