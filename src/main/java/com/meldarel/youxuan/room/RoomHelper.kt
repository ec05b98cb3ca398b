/*
 * Keeps a single Room database of user rows and wraps its DAO in helper calls. The database is
 * built lazily the first time userDao is touched, so BaseApp.context must already be set by then.
 * Every helper goes through that one DAO. insertUser also copies the bean into
 * UserHelper.userBean, so the in-memory user and the stored row change together.
 */
package com.meldarel.youxuan.room

import android.util.Log
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.utils.UserHelper

object RoomHelper {

    /**
     * Used both as the database file name and as the log tag; only this object can change it.
     */
    var ROOM_NAME = "hedongli"
        private set

    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Log.d(ROOM_NAME, "database=== 1-2")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Log.d(ROOM_NAME, "database=== 2-3")
        }
    }


    /**
     * When upgrading from version 1, Room picks this direct step over MIGRATION_1_2 because it
     * reaches the higher version; it adds the nullable balance column.
     */
    val MIGRATION_1_3 = object : Migration(1, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            Log.d(ROOM_NAME, "database=== 1-3")
            database.execSQL("ALTER TABLE user ADD COLUMN balance TEXT")
        }
    }

    /**
     * If Room finds no migration path for an upgrade, it drops and recreates the tables, losing
     * the stored users.
     */
    private val appDatabase by lazy {
        Room.databaseBuilder(BaseApp.context, UserDatabase::class.java, ROOM_NAME)
            .addMigrations(MIGRATION_1_2) // 1-2的升级策略
            .addMigrations(MIGRATION_2_3) // 2-3的升级策略
            .addMigrations(MIGRATION_1_3) // 1-3的升级策略
            .fallbackToDestructiveMigration() //破坏性数据库重建
            .build()
    }

    val userDao by lazy { appDatabase.userDao() }

    /**
     * The cached UserHelper.userBean is set before the write, so it changes even if the write then
     * throws.
     */
    suspend fun insertUser(userBean: UserBean) {
        // A row with the same userId counts as existing.
        val bean = userDao.queryId(userBean.userId)
        UserHelper.userBean = userBean
        if (bean == null) {
            userDao.insert(userBean)
        } else {
            userDao.update(userBean)
        }
    }

    suspend fun getUser(userId: Int): UserBean? {
        return userDao.queryId(userId)
    }

    /**
     * This is a blocking call. The builder doesn't allow main-thread queries, so Room throws if
     * this runs on the main thread.
     */
    fun getSyncUser(userId: Int): UserBean? {
        return userDao.querySyncId(userId)
    }

    /**
     * Reads every row, then deletes those rows by primary key in a second call.
     */
    suspend fun clearUser() {
        userDao.deleteAll(userDao.queryAll())
    }

    suspend fun updateUser(user: UserBean) {
        userDao.update(user)
    }
}
