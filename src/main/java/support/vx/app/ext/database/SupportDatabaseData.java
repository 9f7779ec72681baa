/*
 * Registers one DownloadDatabase as the only part of the database and exposes it through
 * getDownloadDatabase, which returns null until onCreate has called onAppendDatabaseInstance.
 */
package support.vx.app.ext.database;

import java.util.List;

import support.vx.app.download.DownloadDatabase;

public class SupportDatabaseData extends DatabaseData {
    private DownloadDatabase mDownloadDatabase;

    public SupportDatabaseData(String dbName, int dbVersion) {
        super(dbName, dbVersion);
    }

    public DownloadDatabase getDownloadDatabase(){
        return mDownloadDatabase;
    }

    @Override
    protected void onAppendDatabaseInstance(List<Database> databases) {
        mDownloadDatabase=new DownloadDatabase();
        databases.add(mDownloadDatabase);
    }
}
