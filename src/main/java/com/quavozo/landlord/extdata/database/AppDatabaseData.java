/*
 * Registers the favourite-house and house tables with the database base class, both built on the
 * same SQLiteOpenHelper, and hands them out to callers.
 */
package com.quavozo.landlord.extdata.database;

import java.util.List;

import support.vx.app.ext.database.DatabaseData;

public class AppDatabaseData extends DatabaseData {

    private FavHouseDatabase mFavHouseDatabase;
    private HouseDatabase mHouseDatabase;

    public AppDatabaseData(String dbName, int dbVersion) {
        super(dbName, dbVersion);
    }

    /**
     * Fills both fields as it appends them, so the getters return null before this hook has run.
     */
    @Override
    protected void onAppendDatabaseInstance(List<Database> dbs) {
        mFavHouseDatabase = new FavHouseDatabase(getSQLiteOpenHelper());
        mHouseDatabase = new HouseDatabase(getSQLiteOpenHelper());

        dbs.add(mFavHouseDatabase);
        dbs.add(mHouseDatabase);
    }

    public FavHouseDatabase getFavHouseDatabase() {
        return mFavHouseDatabase;
    }

    public HouseDatabase getHouseDatabase() {
        return mHouseDatabase;
    }
}
