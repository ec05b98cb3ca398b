/*
 * Room database holding only the UserBean table; version 3 must match the highest migration target
 * in RoomHelper.
 */
package com.meldarel.youxuan.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meldarel.youxuan.bean.UserBean

@Database(entities = [UserBean::class], version = 3)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
