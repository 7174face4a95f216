/*
 * Stores and looks up friend requests in a RequestMessageDB, following the same pattern as the
 * chat-session DAO. Multi-row writes are wrapped in one write transaction, and reads are built
 * from WhereCause triples of column, operator and value. It implements no DAO interface, and
 * DaoFactory does not create it. insertOrUpdate looks up the request by uid, then inserts or
 * replaces it within its own transaction.
 */
package com.braroza.dao.impl;

import android.text.TextUtils;

import com.braroza.database.DBOInfo;
import com.braroza.database.RequestMessageDB;
import com.braroza.universal.data.FriendMessage;

import java.util.ArrayList;
import java.util.List;

public class RequestDaoImpl {

    private RequestMessageDB db = new RequestMessageDB();

    public long[] insert(FriendMessage... request) {
        long[] result;
        if (request == null || request.length == 0) {
            result = new long[0];
        } else {
            result = new long[request.length];
            try {
                // Ids come back in input order. The success mark is set only after every insert,
                // and finally always ends the transaction.
                db.beginWriteTransaction();
                for (int i = 0; i < request.length; i++) {
                    long id = db.insertRequest(request[i]);
                    result[i] = id;
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
        return result;
    }

    /**
     * request must be non-null; each row is matched by uid inside updateRequestByUId.
     */
    public void update(FriendMessage... request) {
        try {
            db.beginWriteTransaction();
            for (int i = 0; i < request.length; i++) {
                db.updateRequestByUId(request[i]);
            }
            db.setWriteTransactionSuccessful();
        } finally {
            db.endWriteTransaction();
        }
    }

    public List<FriendMessage> query(WhereCause... param) {

        List<FriendMessage> sessions;
        if (param == null || param.length == 0) {
            sessions = db.getAllRequests();
        } else {
            sessions = new ArrayList<FriendMessage>();
            // Each cause gives at most one request, and null lookups are skipped.
            for (WhereCause w : param) {
                FriendMessage s = db.queryRequsetBySomeing(w.whereKey, w.sign, w.whereVaule);
                if (s != null) {
                    sessions.add(s);
                }
            }
        }

        return sessions;
    }

    public void delete(DBOInfo... param) {
        // Only null is skipped; an empty array opens and ends an empty transaction.
        if (param == null) {
            // nothing to do
        } else {
            try {
                db.beginWriteTransaction();
                for (DBOInfo info : param) {
                    db.delete(info);
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
    }

    public void deleteByUid(String... uid) {

        if (uid == null || uid.length == 0) {
            // do nothing...
        } else {
            ArrayList<DBOInfo> infoList = new ArrayList<DBOInfo>();
            for (String id : uid) {
                DBOInfo info = db.getEmptyInfo();
                info.whereClause = "uid = ? ";
                info.selectionArgs = new String[]{id};
                infoList.add(info);
            }

            delete(infoList.toArray(new DBOInfo[infoList.size()]));
        }
    }

    public List<FriendMessage> getAllRequests() {
        return query();
    }

    public FriendMessage queryByUid(String uid) {

        FriendMessage request = null;
        // A null or empty uid returns null; otherwise the result is the first matching request, or
        // null.
        if (TextUtils.isEmpty(uid)) {

        } else {
            WhereCause cause = new WhereCause();
            cause.whereKey = "uid";
            cause.sign = " = ";
            cause.whereVaule = uid;
            List<FriendMessage> results = query(cause);
            if (results == null || results.size() == 0) {
            } else {
                request = results.get(0);
            }
        }
        return request;
    }

    public void changeRequest2Readed() {
        db.changeRequest2Readed();

    }

    public boolean updateOperate(String uid, int operateType) {

        // Returns true unless changeRequestOperate returns -1.
        return db.changeRequestOperate(uid, operateType) != -1;
    }

    /**
     * Deletes by uid, the same condition deleteByUid uses for a single value.
     */
    public void deleteSessionById(String uid) {
        DBOInfo info = db.getEmptyInfo();
        info.whereClause = "uid = ? ";
        info.selectionArgs = new String[]{uid};
        delete(info);
    }

    public class WhereCause {
        public String whereKey;
        public String sign;
        public String whereVaule;
    }

    public void insertOrUpdate(FriendMessage request) {
        if (request == null) {
            // do nothing
        } else {
            try {
                db.beginWriteTransaction();
                FriendMessage oldS = queryByUid(request.getUid());
                if (oldS == null) {
                    insert(request);
                } else {
                    // An existing request is updated as given, with no unread count carried over
                    // as the session DAO does.
                    update(request);
                }
                db.setWriteTransactionSuccessful();
            } finally {
                db.endWriteTransaction();
            }
        }
    }
}
