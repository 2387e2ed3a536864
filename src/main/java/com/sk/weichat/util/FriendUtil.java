/*
 * Checks friendship against the local friend table only, with no server call.
 */
package com.sk.weichat.util;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;

public class FriendUtil {

    // A local friend record with status 2 (friends) or 8 (system account) counts as a friend.
    public static boolean isFriend(String ownerId, String userId) {
        Friend friend = FriendDao.getInstance().getFriend(ownerId, userId);
        // With no local record, the answer is false.
        return friend != null && (friend.getStatus() == 2 || friend.getStatus() == 8);
    }
}
