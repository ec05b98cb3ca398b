/*
 * Tracks the logged-in user: the id is kept in shared preferences, and the UserBean is cached in
 * memory after its first Room lookup. An id of 0 means logged out. getUser and getSyncUser fill
 * the same cache lazily, and clear resets both the id and the cache.
 */
package com.meldarel.youxuan.utils

import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.room.RoomHelper

object UserHelper {
    val USER_ID = "userId"
    fun putUserId(userId: Int) {
        putSpValue(key = USER_ID, value = userId)
    }

    fun getUserId(): Int {
        return getSpValue(key = USER_ID, default = 0)
    }


    var userBean: UserBean? = null

    suspend fun getUser(): UserBean? {
        if (userBean == null) {
            val userId = getUserId()
            if (userId == 0) return null
            userBean = RoomHelper.getUser(userId)
        }
        return userBean

    }

    fun isLogin(): Boolean {
        return getUserId() != 0
    }

    suspend fun updateUser(user: UserBean) {
        // Hands the current user to update, then replaces the cache and writes to Room.
        user.update(getUser())
        userBean = user
        RoomHelper.updateUser(user)
    }

    suspend fun getAuthUser(): UserBean {
        return getUser() ?: throw UserException()
    }

    fun getSyncUser(): UserBean? {
        if (userBean == null) {
            val userId = getUserId()
            if (userId == 0) return null
            userBean = RoomHelper.getSyncUser(userId)
        }
        return userBean
    }

    fun clear() {
        putUserId(0)
        userBean = null
    }


}
