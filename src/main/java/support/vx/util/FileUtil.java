/*
 * Picks the storage directory with the most free space and creates, empties or deletes files and
 * directories. Both directory pickers score each candidate through getAvailableSpace, and
 * createEmptyFile builds on createDir and deleteFile. Every public method first calls
 * ThreadUtil.assertThreadDisallow with the UI flag. A call from the main thread therefore throws
 * IllegalAccessError, and so does a call from any thread ThreadUtil does not recognise. Failures
 * are found by checking the file system afterwards and are reported as IllegalArgumentException,
 * not through return values.
 */
package support.vx.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.File;

import support.vx.lang.Logx;

/**
 * 文件有关的工具类。包括创建文件，删除文件。
 */
public class FileUtil {

	/**
	 * Prefixes the debug log lines written by createEmptyFile.
	 */
	private static final String CLASS_NAME = FileUtil.class.getSimpleName();

	/**
	 * 返回外置存储中可用剩余空间最大的目录
	 */
	public static File getMaxExternalDir() {
		ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

		File externalDir = null;
		long externalAvailableSize = 0L;

		Context context = ContextUtil.getApplicationContext();

		// 瞅瞅有多大的外部的可用空间，如果有的话，就用这个
		File[] externalFiles = ContextCompat.getExternalCacheDirs(context);
		if (externalFiles != null) {
			// The comparison is strict, so the first of several equally large directories is kept;
			// a null or missing entry scores 0 in getAvailableSpace and is never chosen.
			for (File temp : externalFiles) {
				long tempAvailableSize = FileUtil.getAvailableSpace(temp);
				if (tempAvailableSize > externalAvailableSize) {
					externalDir = temp;
					externalAvailableSize = tempAvailableSize;
				}
			}
		}
		// Returns null rather than a directory with no free space, which also covers the case
		// where every entry was missing.
		if (externalAvailableSize == 0L) {
			externalDir = null;
		}
		return externalDir;
	}

	/**
	 * 返回可用剩余空间最大的目录，这里会考虑外置存储
	 */
	public static File getMaxDir() {
		ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

		File maxDir = null;
		long maxAvailableSize = 0L;

		Context context = ContextUtil.getApplicationContext();

		// 瞅瞅有多大的外部的可用空间，如果有的话，就用这个
		File[] externalFiles = ContextCompat.getExternalCacheDirs(context);
		if (externalFiles != null) {
			for (File temp : externalFiles) {
				long tempAvailableSize = FileUtil.getAvailableSpace(temp);
				if (tempAvailableSize > maxAvailableSize) {
					maxDir = temp;
					maxAvailableSize = tempAvailableSize;
				}
			}
		}
		// 再看看内部可用空间
		{
			// The internal cache replaces the best external directory only when it is strictly
			// larger, so external storage wins ties.
			File internalDir = context.getCacheDir();
			long internalAvailableSize = FileUtil.getAvailableSpace(internalDir);
			if (internalAvailableSize > maxAvailableSize) {
				maxDir = internalDir;
				maxAvailableSize = internalAvailableSize;
			}
		}
		// Null means neither the external nor the internal cache reported any free space.
		if (maxAvailableSize == 0L) {
			maxDir = null;
		}
		return maxDir;
	}

	/**
	 * 返回参数目录的可用空间
	 */
	public static long getAvailableSpace(File dir) {
		ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

		long size = 0L;
		// A null or nonexistent directory reports 0, which lets both pickers skip it.
		if (dir != null && dir.exists()) {
			int sdkint = Build.VERSION.SDK_INT;
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			long availableBlocks;
			long blockSize;
			// Before API 18 only the int getters exist; their values are widened to long before
			// the multiplication.
			if (sdkint < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBlocks = statFs.getAvailableBlocks();
				blockSize = statFs.getBlockSize();
			} else {
				availableBlocks = statFs.getAvailableBlocksLong();
				blockSize = statFs.getBlockSizeLong();
			}
			// The size is in bytes, e.g. 1000 free blocks of 4096 bytes give 4,096,000.
			size = blockSize * availableBlocks;
		}
		return size;
	}

	/**
	 * Ensures dir exists as a directory, making parents as needed. The mkdirs result is ignored
	 * and success is judged by isDirectory afterwards, so an existing directory passes and an
	 * existing regular file at the path throws.
	 */
	public static void createDir(File dir) throws Exception {
		ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

		dir.mkdirs();
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("创建文件夹失败 " + dir);
		}
	}

	/**
	 * 删除文件或文件夹
	 */
	public static void deleteFile(File target) throws Exception {
        ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

		// A regular file is removed directly; anything else, including a path that does not exist,
		// takes the directory branch.
		if (target.isFile()) {
			target.delete();
			if (target.exists()) {
				throw new IllegalArgumentException("删除文件失败 " + target);
			}
		} else {
			// Children are deleted first because a non-empty directory cannot be deleted. For a
			// nonexistent path listFiles gives null and the call passes, because exists stays
			// false.
			File[] files = target.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
			target.delete();
			if (target.exists()) {
				throw new IllegalArgumentException("删除文件夹失败 " + target);
			}
		}
	}

	/**
	 * Leaves target as an existing zero-length file and creates missing parents first. An existing
	 * file is deleted and recreated rather than truncated, and an existing directory throws.
	 */
	public static void createEmptyFile(File target) throws Exception {
        ThreadUtil.assertThreadDisallow(ThreadUtil.FLAG_THREAD_UI);

        // Captured up front only for the log messages.
        String targetPath = target.getAbsolutePath();

        // 如果父文件夹不存在，就创建
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            createDir(parent);
        }

        // 如果目标文件不存在，就创建一个新的
        // 否则删除掉，重新创建
        if (!target.exists()) {
            target.createNewFile();
            if (!target.exists()) {
                throw new IllegalArgumentException("创建文件失败 " + target);
            } else {
                Logx.d(CLASS_NAME + " success to create empty file " + targetPath);
            }
        } else {
            if (target.isDirectory()) {
                throw new IllegalArgumentException("fail to create empty file. target file is already an directory " + targetPath);
            } else {
                deleteFile(target);
                target.createNewFile();
                if (!target.exists()) {
                    throw new IllegalArgumentException("创建文件失败 " + target);
                } else {
                    Logx.d(CLASS_NAME + " success to create empty file " + targetPath);
                }
            }
        }
    }
}
