/*
 * Serializes single objects to and from the app's private files with Java object streams, each
 * call opening and closing its own streams. getObject and putObject build a capped,
 * most-recent-first list of strings on top of readObject and saveObject. cacheObjectLength reports
 * a stored file's byte count, and isExistDataCache guards both reads against missing files.
 */
package com.braroza.guide.utils;

import android.content.Context;

import com.braroza.universal.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SerializableUtils {
	public static final String TAG = "SerializableUtils";
	/**
	 * Upper bound on the size of the list kept by putObject.
	 */
	private static final int MAX_VAL = 1000;

	/**
	 * A missing or unreadable file yields a new empty list.
	 */
	public static List<String> getObject(Context context, String fileName) {
		Object object = SerializableUtils.readObject(fileName, context);
		if (object == null) {
			return new LinkedList<String>();
		}
		return (List<String>) object;
	}

	public static void putObject(String value, Context context, String fileName) {
		LinkedList<String> searchHistory = (LinkedList<String>) SerializableUtils
				.readObject(fileName, context);
		if (searchHistory == null) {
			searchHistory = new LinkedList<String>();
		} else {
			// A repeated value moves to the front without changing the size; a new value on a full
			// list first drops the oldest, so with 1000 entries adding "x" removes the last one
			// and the list stays at 1000.
			if (searchHistory.contains(value)) {
				searchHistory.remove(value);
			} else {
				if (searchHistory.size() >= MAX_VAL) {
					searchHistory.removeLast();
				}
			}
		}
		searchHistory.addFirst(value);
		SerializableUtils.saveObject(searchHistory, fileName, context);
	}

	/**
	 * 将对象序列化到文件中
	 * 
	 * @param context
	 *            predefine context
	 * @param ser
	 *            serializable data
	 * @param file
	 *            to save
	 */
	public static boolean saveObject(Serializable ser, String file,
			Context context) {
		boolean result = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// True only after the object is written and flushed.
			result = true;
		} catch (Exception e) {
			LogUtil.e(TAG, "writeCache", e);
		} finally {
			try {
				oos.close();
				fos.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 从文件中反序列化对象
	 * 
	 * @param context
	 *            predefine context
	 * @param file
	 *            to read deserialization object
	 * @return Serializable return deserialization object
	 */
	public static Serializable readObject(String file, Context context) {
		// A missing file returns null at once, without logging an error.
		if (!isExistDataCache(file, context))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "readeCache", e);
			// Stored data that no longer matches its class cannot be read again, so the file is
			// deleted and later reads return null instead of failing each time.
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 获取缓存文件的可读长度，文件不存在或读取失败时返回-1
	 * 
	 * @param context
	 *            predefine context
	 * @param file
	 *            cache file to measure
	 */
	public static long cacheObjectLength(String file, Context context) {
		long Length = -1;
		if (!isExistDataCache(file, context))
			return Length;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(file);
			// For a freshly opened local file this is its size in bytes, which FavoriteHelper uses
			// as the memory-file length.
			Length = (long) fis.available();
		} catch (Exception e) {
			LogUtil.e(TAG, "readeCache", e);
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return Length;
	}

	/**
	 * 判断缓存数据是否可读
	 */
	private static boolean isExistDataCache(String file, Context context) {
		boolean exist = false;
		if (context == null) {
			return exist;
		}

		// getFileStreamPath resolves the name inside the directory that openFileOutput and
		// openFileInput use.
		File data = context.getFileStreamPath(file);
		if (data.exists())
			exist = true;
		return exist;
	}

}
