/*
 * Creates checkers by type through a subclass and caches them, so repeated lookups of one type
 * share one instance.
 */
package com.braroza.universal.check;

import android.util.SparseArray;

/**
 * 获得固定的check对象
 * 
 */
public abstract class CheckerFactory {
	private SparseArray<Checker> mCheckerCache = new SparseArray<Checker>();
	
	public synchronized final  Checker  from(int checkType) {
		// Synchronized so two callers cannot both build a checker for the same type. A null result
		// is stored, but get returns null for it, so getChecker is tried again next time.
		Checker cheker =  mCheckerCache.get(checkType);
		if(cheker == null) {
			cheker = getChecker(checkType)	;
			mCheckerCache.put(checkType,cheker);
		}
		return cheker;
	}
	
	/**
	 * After removal, the next from call for this type builds a fresh checker.
	 */
	public synchronized final void removeChecker(int type) {
		mCheckerCache.remove(type);
	}
	protected abstract  Checker getChecker(int checkType);
	
}
