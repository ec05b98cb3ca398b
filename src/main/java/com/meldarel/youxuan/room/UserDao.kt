/*
 * Declares the queries Room generates for the user table; all but querySyncId are suspend
 * functions, so callers must be in a coroutine.
 */
package com.meldarel.youxuan.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.meldarel.youxuan.bean.UserBean

@Dao
interface UserDao {
    /**
     * A row with the same primary key is replaced, so insert also works as an upsert; it returns
     * the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userBean: UserBean): Long

    /**
     * Matches rows by primary key; a bean with no matching row changes nothing.
     */
    @Update
    suspend fun update(userBean: UserBean)

    /**
     * Deletes each listed bean by its primary key; an empty list deletes nothing.
     */
    @Delete
    suspend fun deleteAll(users: List<UserBean>)

    /**
     * The row with this userId (the primary key), or null.
     */
    @Query("select * from user where userId=:userId")
    suspend fun queryId(userId: Int): UserBean?

    @Query("select * from user where userId=:userId")
     fun querySyncId(userId: Int): UserBean?

    @Query("SELECT * FROM user")
    suspend fun queryAll(): List<UserBean>
}
