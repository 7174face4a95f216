/*
 * Lazily created singleton that wraps one RequestDaoImpl and forwards friend-request storage calls
 * to it: batch insert-or-update, read all, update an operation value by uid, and mark all requests
 * read. getInstance locks on the class, so concurrent first calls still create a single instance.
 */
package com.braroza.universal.im.logic;

import com.braroza.dao.impl.RequestDaoImpl;
import com.braroza.universal.data.FriendMessage;

import java.util.List;

public class FriendRequestLogic {

	private static FriendRequestLogic instance;

	private RequestDaoImpl mDao;

	private FriendRequestLogic() {
		mDao = new RequestDaoImpl();
	}

	public static FriendRequestLogic getInstance() {
		synchronized (FriendRequestLogic.class) {
			if (instance == null) {
				instance = new FriendRequestLogic();
			}
			return instance;
		}
	}

	public void saveNewRequest(List<FriendMessage> requests) {
		// Null or empty batches return at once; repeated entries are left to insertOrUpdate.
		if (requests == null || requests.isEmpty()) {
			return;
		}
		for (FriendMessage request : requests) {
			mDao.insertOrUpdate(request);
		}
	}

	public List<FriendMessage> getAllRequest() {
		return mDao.getAllRequests();
	}

	public boolean updateOperate(String uid, int operate) {
		return mDao.updateOperate(uid, operate);
	}

	public void changeRequest2Readed() {
		mDao.changeRequest2Readed();
	}
	
}
