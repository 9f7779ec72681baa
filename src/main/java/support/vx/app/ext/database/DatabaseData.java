/*
 * Manages one SQLite database made of several Database parts, each handling its own tables.
 * onCreate builds the SQLiteOpenHelper and then lets the subclass fill the part list. When the
 * helper creates or upgrades the database file, each part receives the call in the order it was
 * added. getSQLiteOpenHelper returns null until onCreate has run.
 */
package support.vx.app.ext.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.ContextUtil;

/**
 * 数据库实现类 管理一个数据库对象 包含多个数据表
 */
public abstract class DatabaseData extends ExternalSupportData {

    /**
     * Name and version are fixed at construction and passed unchanged to the helper.
     */
    private final String mDbName;
    private final int mDbVersion;

    /**
     * Both fields are null until onCreate sets them.
     */
    private SQLiteOpenHelper mSQLiteOpenHelper;
    private List<Database> mDatabases;

    public DatabaseData(String dbName, int dbVersion) {
        mDbName = dbName;
        mDbVersion = dbVersion;
    }

    @Override
    public void onCreate() {
        mSQLiteOpenHelper = new DatabaseImpl();
        mDatabases = new ArrayList<>();
        // The list is filled after the helper is built but before any database is opened through
        // it.
        onAppendDatabaseInstance(mDatabases);
    }

    public final String getDatabaseName() {
        return mDbName;
    }

    public final int getDatabaseVersion() {
        return mDbVersion;
    }

    public final SQLiteOpenHelper getSQLiteOpenHelper() {
        return mSQLiteOpenHelper;
    }

    private final void onDatabaseCreate(SQLiteDatabase db, int dbVersion) {
        // Parts run in insertion order, so a part whose tables depend on another's must be added
        // after it.
        for (Database sdb : mDatabases) {
            sdb.onDatabaseCreate(db, dbVersion);
        }
    }

    private final void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Database sdb : mDatabases) {
            sdb.onDatabaseUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * 子类实现添加子数据库的实例
     */
    protected abstract void onAppendDatabaseInstance(List<Database> databases);

    /**
     * 数据库接口 用于承载建立新的表格的动作
     */
    public interface Database {
        void onDatabaseCreate(SQLiteDatabase db, int dbVersion);

        void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private class DatabaseImpl extends SQLiteOpenHelper {

        public DatabaseImpl() {
            // Uses the application context; a stored database version lower than mDbVersion makes
            // the helper call onUpgrade with both versions.
            super(ContextUtil.getApplicationContext(), mDbName, null, mDbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The version passed here is the configured mDbVersion, since the platform helper may
            // not have set db.getVersion() yet at this point.
            onDatabaseCreate(db, mDbVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onDatabaseUpgrade(db, oldVersion, newVersion);
        }
    }
}
