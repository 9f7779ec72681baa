/*
 * Joins the external support lifecycle and, when created, takes the shared download database from
 * the support data's database holder.
 */
package support.vx.app.download;

import support.vx.app.ext.ExternalSupportData;

public class DownloadManagerData extends ExternalSupportData {
	
	private DownloadDatabase mDownloadDatabase;

	@Override
	public void onCreate() {
		mDownloadDatabase = mData.getSupportDatabaseData().getDownloadDatabase();
	}

}
