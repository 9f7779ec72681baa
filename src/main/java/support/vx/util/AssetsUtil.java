/*
 * Reads a whole asset through the application context's AssetManager as text, raw bytes or lines.
 * Each method opens the stream and hands it, with the available and progressInfo arguments, to the
 * matching IoUtil reader. Each closes the stream in finally, so errors from open or reading
 * propagate only after cleanup.
 */
package support.vx.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class AssetsUtil {
	/**
	 * 读取assets内的文本文件.
	 * 
	 * @param filename
	 * @param available
	 * @param progressInfo
	 * @return
	 * @throws Exception
	 */
	public static String readAllAsString(String filename, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		// Starts null so the finally can still run when open throws, passing null to IoUtil.close.
		InputStream is = null;

		try {
			is = assetManager.open(filename);
			return IoUtil.readAllAsString(is, available, progressInfo);
		}
		finally {
			// Runs after the IoUtil result is computed, so the returned value is complete before
			// the stream closes.
			IoUtil.close(is);
		}
	}

	/**
	 * 读取assets内的二进制文件.
	 * 
	 * @param filename
	 * @param available
	 * @param progressInfo
	 * @return
	 * @throws Exception
	 */
	public static byte[] readAll(String filename, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		InputStream is = null;

		try {
			is = assetManager.open(filename);
			return IoUtil.readAll(is, available, progressInfo);
		}
		finally {
			IoUtil.close(is);
		}
	}

	/**
	 * 读取assets内的文本文件, 并按换行拆分为List<String>.
	 * 
	 * @param filename
	 * @param available
	 * @param progressInfo
	 * @return List<String>
	 * @throws Exception
	 */
	public static List<String> readAllLines(String filename, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		InputStream is = null;

		try {
			is = assetManager.open(filename);
			// Splitting into lines is done by IoUtil, not here.
			return IoUtil.readAllLines(is, available, progressInfo);
		}
		finally {
			IoUtil.close(is);
		}
	}
}
