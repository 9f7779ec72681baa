/*
 * Holds objects in memory under generated keys, so that only a UUID string has to travel in an
 * Intent. putIntentObject stores the object and writes its key as an extra. The receiver gets it
 * back once with removeIntentObject, which also drops the entry.
 */
package com.quavozo.landlord.extdata;

import android.content.Intent;
import android.support.v4.util.LruCache;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.UUIDUtil;

/**
 * 临时内存存储区域运行细节。
 */
public class TmpMemoryData extends ExternalSupportData {
	private LruCache<Object, Object> mTmpMemoryData;
	private static final int MAX_COUNT = Integer.MAX_VALUE;

	@Override
	public void onCreate() {
		// Each entry counts as size 1, so the limit is a count of Integer.MAX_VALUE entries.
		mTmpMemoryData = new LruCache<Object, Object>(MAX_COUNT) {
			@Override
			protected int sizeOf(Object key, Object value) {
				return 1;
			}
		};
	}

	public void putIntentObject(Intent intent, String key, Object object) {
		String uuid = UUIDUtil.randomUUID();
		putTmpData(uuid, object);
		intent.putExtra(key, uuid);
	}

	public <T> T removeIntentObject(Intent intent, String key) {
		String uuid = intent.getStringExtra(key);
		if (uuid == null) {
			return null;
		}
		return removeTmpData(uuid);
	}

	public <T> T removeTmpData(Object uuid) {
		return (T) mTmpMemoryData.remove(uuid);
	}

	public <T> T getTmpData(Object uuid) {
		return (T) mTmpMemoryData.get(uuid);
	}

	public void putTmpData(Object uuid, Object object) {
		// Null values are never stored: putting null deletes the key instead.
		if (object != null) {
			mTmpMemoryData.put(uuid, object);
		} else {
			mTmpMemoryData.remove(uuid);
		}
	}

	public void printDetail(StringBuilder output) {
		output.append("临时内存存储区域运行细节 TmpMemoryData--\n");
		output.append("已缓存数据条数:" + mTmpMemoryData.size() + "\n");
		output.append("临时内存存储区域运行细节 TmpMemoryData--end\n");
	}
}
