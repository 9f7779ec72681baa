/*
 * Implements the database hooks with empty create and upgrade handlers, so neither a new nor an
 * upgraded database gets schema work here.
 */
package support.vx.app.download;

import android.database.sqlite.SQLiteDatabase;

import support.vx.app.ext.database.DatabaseData;

public class DownloadDatabase implements DatabaseData.Database {

	@Override
	public void onDatabaseCreate(SQLiteDatabase db, int newVersion) {
	}

	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

}
