/*
 * Keeps the user's favorites as an insertion-ordered map from game id to FavItem, each holding a
 * list of FavData entries told apart by url, and stores the whole map as one serialized object in
 * the private file "favorite_list" through SerializableUtils. Readers take the read lock and
 * writers the write lock of one shared ReentrantReadWriteLock. Each save or removal loads the map,
 * changes it, writes it to disk, then serializes it into a MemoryFile sized to the disk file and
 * raises isSyncFinished. getCacheData consults that memory path only when a MemoryFile exists and
 * the last write completed, and reads the disk file whenever the memory read yields nothing.
 */
package com.braroza.guide.utils;

import android.content.Context;
import android.os.MemoryFile;
import android.text.TextUtils;

import com.braroza.guide.data.FavData;
import com.braroza.guide.data.FavItem;
import com.braroza.universal.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FavoriteHelper {
	/**
	 * Created lazily by getInstance; the second null check inside the class lock stops two threads
	 * that both saw null from each building an instance.
	 */
	private static FavoriteHelper INSTANCE;
	private static final String TAG = FavoriteHelper.class.getSimpleName();
	private static final String FILE_NAME = "favorite_list";

	private ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
	/**
	 * Cleared at the start of each write and set only after the memory copy is fully written, so a
	 * failed copy keeps later reads on the disk file.
	 */
	private volatile boolean isSyncFinished = false;//缓存写完
	/**
	 * Replaced on every successful write by mapping2MemoryFile; it stays null until the first
	 * write in this process, which keeps every read on disk.
	 */
	private MemoryFile memoryFile;

	private FavoriteHelper() {

	}

	public static FavoriteHelper getInstance() {
		if (INSTANCE == null) {
			synchronized (FavoriteHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new FavoriteHelper();
				}
			}
		}
		return INSTANCE;
	}

	// 获取收藏的所有数据
	public LinkedHashMap<String, FavItem> getAllFavData(Context context) {
		// The read lock lets several readers run together, while saveFavData and removeFavData,
		// which take the write lock, wait for them.
		try {
			mReadWriteLock.readLock().lock();
			return getCacheData(context);
		} finally {
			mReadWriteLock.readLock().unlock();
		}
	}

	// 获取收藏的每条数据
	public FavData getFavData(String gameId, String strategyUrl, Context context) {
		FavData favData = null;
		// A null or empty id or url skips the lookup, and the method returns null.
		if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(strategyUrl)) {
			try {
				mReadWriteLock.readLock().lock();
				LinkedHashMap<String, FavItem> favList = getCacheData(context);
				FavItem item = favList.get(gameId);
				if (item != null && item.items != null) {
					// Only the first entry whose url equals strategyUrl is returned; null comes
					// back if the game or the url is absent.
					for (FavData data : item.items) {
						if (strategyUrl.equals(data.url)) {
							favData = data;
							break;
						}
					}
				}
			} finally {
				mReadWriteLock.readLock().unlock();
			}
		}

		return favData;
	}

	// 获取每个游戏的所有数据
	public FavItem getFavItem(String gameId, Context context) {
		try {
			mReadWriteLock.readLock().lock();
			LinkedHashMap<String, FavItem> favData = getCacheData(context);

			// Null when no favorite exists for gameId; getCacheData itself never returns null,
			// only a possibly empty map.
			return favData.get(gameId);
		} finally {
			mReadWriteLock.readLock().unlock();
		}
	}

	// 缓存中的对象优先从内存中读取，如果内存不可用，则读取磁盘中的缓存对象
	private LinkedHashMap<String, FavItem> getCacheData(Context context) {
		LinkedHashMap<String, FavItem> resultFavList = new LinkedHashMap<String, FavItem>(0);
		// Both conditions must hold for the memory path: a MemoryFile left by a write and a write
		// that finished.
		if (memoryFile == null || isSyncFinished == false) {
			resultFavList = getDataFromDisk(context);
		} else {
			resultFavList = getDataMemoryFile(context);
			// An empty memory result counts as a miss, so a map emptied on purpose is also reread
			// from disk, which gives the same empty map.
			if (resultFavList == null || resultFavList.size() == 0) {
				resultFavList = getDataFromDisk(context);
			}
		}
		return resultFavList;
	}

	/**
	 * Opens a new MemoryFile named FILE_NAME with the stored one's length and deserializes a map
	 * from its input stream; any exception is logged and the empty map built on the first line is
	 * returned.
	 */
	private LinkedHashMap<String, FavItem> getDataMemoryFile(Context context) {
		LinkedHashMap<String, FavItem> resultFavList = new LinkedHashMap<String, FavItem>(0);
		MemoryFile memoryFileRead = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		try {
			memoryFileRead = new MemoryFile(FILE_NAME, memoryFile.length());
			is = memoryFileRead.getInputStream();
			ois = new ObjectInputStream(new BufferedInputStream(is));
			resultFavList = (LinkedHashMap<String, FavItem>) ois.readObject();
			return resultFavList;
		} catch (Exception e) {
			LogUtil.e(TAG, "read memory file error");
		} finally {
			// Streams are closed before the MemoryFile, and closeStream ignores close failures.
			closeStream(null, is);
			closeStream(null, ois);
			// null when the copy could not be opened (the SDK's MemoryFile answers no length once
			// closed); the caller then reads the disk file
			if (memoryFileRead != null) {
				memoryFileRead.close();
			}
		}
		return resultFavList;
	}

	/**
	 * Never returns null, because getFavItems substitutes an empty map for a missing or unreadable
	 * file.
	 */
	private LinkedHashMap<String, FavItem> getDataFromDisk(Context context) {
		LinkedHashMap<String, FavItem> favData = getFavItems(context);

		return favData;
	}

	// 保存每条数据
	public void saveFavData(FavData item, Context context, String gameTitle, String gameUrl, String packageName) {
		// Entries without a game id or url are dropped with a warning before the lock is taken.
		boolean validData = isValidData(item);
		if (!validData) {
			LogUtil.w(TAG, " Invalid FavoriteData ");
			return;
		}
		try {
			mReadWriteLock.writeLock().lock();
			isSyncFinished = false;
			// Each write starts from the disk file rather than the memory copy, so the file is
			// what every change builds on.
			LinkedHashMap<String, FavItem> favData = getFavItems(context);
			relplaceData(item, favData, gameTitle, gameUrl, packageName);
			saveFavItems(favData, context);
			// Runs after the disk save because mapping2MemoryFile sizes the memory file from the
			// saved file's length; called first, it would use the previous length or skip the copy
			// when no file existed yet.
			mapping2MemoryFile(favData, context);
		} finally {
			mReadWriteLock.writeLock().unlock();
		}
	}

	/**
	 * True only for a non-null item with a non-empty gameId and url, the two keys that lookups and
	 * removal use.
	 */
	private boolean isValidData(FavData data) {
		if (data != null && !TextUtils.isEmpty(data.gameId) && !TextUtils.isEmpty(data.url)) {
			return true;
		}
		return false;
	}

	// 如果存在相同记录，先删除
	private void relplaceData(FavData data, LinkedHashMap<String, FavItem> favData, String title, String gameUrl,
			String packageName) {
		// A new game gets a FavItem carrying the given title, url and package and this entry's
		// thumbnail; for a game already present those fields keep their first values and only the
		// entry list changes.
		FavItem item = favData.get(data.gameId);
		if (item == null) {
			item = new FavItem();
			item.gameId = data.gameId;
			item.title = title;
			item.gameThum = data.thumb;
			item.gameUrl = gameUrl;
			item.gamePackage = packageName;
			ArrayList<FavData> favList = new ArrayList<FavData>();
			favList.add(data);
			item.items = favList;
			favData.put(data.gameId, item);
		} else {
			// ArrayList.remove finds an earlier copy through FavData.equals; adding again puts the
			// entry last, so the latest save ends up at the end of the list.
			item.items.remove(data);
			item.items.add(data);
		}
	}

	/**
	 * Skips the copy when the disk file is absent or cannot be measured, leaving isSyncFinished
	 * false so reads stay on disk.
	 */
	private void mapping2MemoryFile(LinkedHashMap<String, FavItem> favData, Context context) {
		int fileLength = -1;
		fileLength = (int) getCacheLength(context);
		if (fileLength == -1) {
			return;
		}
		ObjectOutputStream oos = null;
		OutputStream os = null;
		try {
			// A fresh MemoryFile replaces the field on every write; the previous one is not
			// reused.
			memoryFile = new MemoryFile(FILE_NAME, fileLength);
			os = memoryFile.getOutputStream();
			oos = new ObjectOutputStream(os);
			oos.writeObject(favData);
			oos.flush();
			// Marks the region purgeable, so the system may reclaim its memory under pressure.
			memoryFile.allowPurging(true);
			// Reached only when writeObject and flush both succeeded.
			isSyncFinished = true;
		} catch (Exception e) {
			LogUtil.e(TAG, "write memory file error");
		} finally {
			closeStream(oos, null);
			closeStream(os, null);
			memoryFile.close();
		}
	}

	/**
	 * Closes whichever stream is passed and ignores close failures; callers pass one stream per
	 * call.
	 */
	private void closeStream(OutputStream os, InputStream is) {
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null result from readObject, from a missing file or a failed read, becomes a new empty
	 * map.
	 */
	private LinkedHashMap<String, FavItem> getFavItems(Context context) {
		LinkedHashMap<String, FavItem> favData = null;
		Object object = SerializableUtils.readObject(FILE_NAME, context);
		if (object != null) {
			favData = (LinkedHashMap<String, FavItem>) object;
		}
		if (favData == null) {
			favData = new LinkedHashMap<String, FavItem>(0);
		}
		return favData;
	}

	// 只删除每条数据
	public void removeFavData(String gameId, String strategyUrl, Context context) {
		if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(strategyUrl)) {
			return;
		}
		try {
			mReadWriteLock.writeLock().lock();

			// Unlike saveFavData, removal reads through getCacheData, so it may start from the
			// memory path when the last write finished.
			LinkedHashMap<String, FavItem> allData = getCacheData(context);
			FavItem item = allData.get(gameId);
			if (item == null || item.items == null) {
				return;
			}
			boolean flag = false;
			// Only the first entry with this url is removed.
			for (Iterator<FavData> iter = item.items.iterator(); iter.hasNext();) {
				FavData favData = iter.next();
				if (strategyUrl.equals(favData.url)) {
					flag = true;
					iter.remove();
					break;
				}
			}
			if (flag) {
				isSyncFinished = false;
				// A game left with no entries is dropped from the map, so getFavItem returns null
				// for it afterwards.
				if (item.items.size() == 0) {
					allData.remove(gameId);
				}
				// Disk and memory are rewritten only when an entry was removed; otherwise
				// isSyncFinished keeps its value.
				saveFavItems(allData, context);
				mapping2MemoryFile(allData, context);
			}
		} finally {
			mReadWriteLock.writeLock().unlock();
		}
	}

	private void saveFavItems(LinkedHashMap<String, FavItem> favList, Context context) {
		SerializableUtils.saveObject(favList, FILE_NAME, context);
	}

	/**
	 * -1 when the file does not exist or cannot be opened.
	 */
	private long getCacheLength(Context context) {
		return SerializableUtils.cacheObjectLength(FILE_NAME, context);
	}
}
