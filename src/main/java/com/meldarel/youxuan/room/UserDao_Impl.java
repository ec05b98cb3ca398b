/*
 * Stores and loads UserBean rows in the `user` table through Room. The constructor builds three
 * statement adapters once: an insert, a delete keyed on userId and an update keyed on userId. Each
 * turns a UserBean into bound parameters, and the suspend-style write methods run them inside a
 * write transaction via CoroutinesRoom.execute. Reads acquire a RoomSQLiteQuery, open a cursor,
 * and map the fifteen columns of each row, in a fixed order, into the UserBean constructor. The
 * cursor and query are released in finally. Everything shares the single RoomDatabase passed in,
 * and the column order in the insert and update SQL must stay aligned with bind indexes 1 to 15.
 */
package com.meldarel.youxuan.room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldarel.youxuan.bean.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Shared by all three adapters and every query method; it also supplies the begin,
  // mark-successful and end transaction calls used by the write methods.
  private final RoomDatabase __db;

  // Compiles its INSERT once per database and rebinds it for each entity, so insert() only pays
  // for binding and execution.
  private final EntityInsertionAdapter<UserBean> __insertionAdapterOfUserBean;

  private final EntityDeletionOrUpdateAdapter<UserBean> __deletionAdapterOfUserBean;

  private final EntityDeletionOrUpdateAdapter<UserBean> __updateAdapterOfUserBean;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserBean = new EntityInsertionAdapter<UserBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict stop the statement and raise an exception. In
        // insert() that exception skips setTransactionSuccessful, so the surrounding transaction
        // rolls back.
        return "INSERT OR ABORT INTO `user` (`addr`,`birthday`,`card`,`collect`,`createTime`,`deal`,`headImage`,`integral`,`nickName`,`phone`,`role`,`sex`,`token`,`userId`,`balance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBean value) {
        if (value.getAddr() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddr());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBirthday());
        }
        // card and collect go straight to bindLong with no null branch, unlike the String fields
        // around them.
        stmt.bindLong(3, value.getCard());
        stmt.bindLong(4, value.getCollect());
        if (value.getCreateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreateTime());
        }
        stmt.bindLong(6, value.getDeal());
        if (value.getHeadImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHeadImage());
        }
        if (value.getIntegral() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIntegral());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhone());
        }
        if (value.getRole() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRole());
        }
        // sex and userId are bound the same way as card, collect and deal, as plain numbers
        // without a null check.
        stmt.bindLong(12, value.getSex());
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        stmt.bindLong(14, value.getUserId());
        if (value.getBalance() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBalance());
        }
      }
    };
    // Deletion matches on userId alone, so every other field of the passed UserBean is ignored
    // when choosing the row.
    this.__deletionAdapterOfUserBean = new EntityDeletionOrUpdateAdapter<UserBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBean value) {
        // Only parameter 1 exists in the DELETE; an entity whose userId matches no row deletes
        // nothing.
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfUserBean = new EntityDeletionOrUpdateAdapter<UserBean>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites all fifteen columns, userId included, and the WHERE clause takes a
        // sixteenth parameter to pick the row.
        return "UPDATE OR ABORT `user` SET `addr` = ?,`birthday` = ?,`card` = ?,`collect` = ?,`createTime` = ?,`deal` = ?,`headImage` = ?,`integral` = ?,`nickName` = ?,`phone` = ?,`role` = ?,`sex` = ?,`token` = ?,`userId` = ?,`balance` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserBean value) {
        // Indexes 1 to 15 repeat the insert adapter's order exactly, so any column change must be
        // made in both bind methods and in both SQL strings.
        if (value.getAddr() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAddr());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBirthday());
        }
        stmt.bindLong(3, value.getCard());
        stmt.bindLong(4, value.getCollect());
        if (value.getCreateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCreateTime());
        }
        stmt.bindLong(6, value.getDeal());
        if (value.getHeadImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHeadImage());
        }
        if (value.getIntegral() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getIntegral());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNickName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhone());
        }
        if (value.getRole() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRole());
        }
        stmt.bindLong(12, value.getSex());
        if (value.getToken() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getToken());
        }
        stmt.bindLong(14, value.getUserId());
        if (value.getBalance() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBalance());
        }
        // The WHERE parameter reads the same getter as index 14. The row is therefore found and
        // rewritten under the same userId, and an update through this adapter cannot change an
        // entity's key. If no row has that userId, the UPDATE matches zero rows and nothing is
        // written.
        stmt.bindLong(16, value.getUserId());
      }
    };
  }

  @Override
  public Object insert(final UserBean userBean, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, then mark successful only after the insert returns, then end in finally. If the
        // insert throws, endTransaction runs without the success mark and SQLite rolls the insert
        // back.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfUserBean.insertAndReturnId(userBean);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final List<UserBean> userBean, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple binds and executes the DELETE once per element, each time using only
          // that element's userId.
          __deletionAdapterOfUserBean.handleMultiple(userBean);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final UserBean userBean, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserBean.handle(userBean);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryAll(Continuation<? super List<UserBean>> continuation) {
    final String _sql = "SELECT * from user";
    // Acquired from Room's shared pool with zero bind arguments; it must be released exactly once,
    // which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<UserBean>>() {
      @Override
      public List<UserBean> call() throws Exception {
        // Runs the query directly on the cursor without copying it into a window first (`false`)
        // and with no cancellation signal (`null`).
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before the loop, so each row is read by
          // integer index. A missing column throws here before any row is mapped.
          final int _cursorIndexOfAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "addr");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
          final int _cursorIndexOfCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "collect");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDeal = CursorUtil.getColumnIndexOrThrow(_cursor, "deal");
          final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headImage");
          final int _cursorIndexOfIntegral = CursorUtil.getColumnIndexOrThrow(_cursor, "integral");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          // Sized from the row count; an empty table returns an empty list, never null.
          final List<UserBean> _result = new ArrayList<UserBean>(_cursor.getCount());
          // Walks rows from before-first to last; each iteration builds one UserBean from the
          // current row.
          while (_cursor.moveToNext()) {
            final UserBean _item;
            final String _tmpAddr;
            _tmpAddr = _cursor.getString(_cursorIndexOfAddr);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final int _tmpCard;
            _tmpCard = _cursor.getInt(_cursorIndexOfCard);
            final int _tmpCollect;
            _tmpCollect = _cursor.getInt(_cursorIndexOfCollect);
            final String _tmpCreateTime;
            _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            final int _tmpDeal;
            _tmpDeal = _cursor.getInt(_cursorIndexOfDeal);
            final String _tmpHeadImage;
            _tmpHeadImage = _cursor.getString(_cursorIndexOfHeadImage);
            final String _tmpIntegral;
            _tmpIntegral = _cursor.getString(_cursorIndexOfIntegral);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpBalance;
            _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
            // Arguments are positional and several are String, so swapping two String parameters
            // in UserBean would still compile here while filling the wrong fields. The order must
            // match the constructor's declared order.
            _item = new UserBean(_tmpAddr,_tmpBirthday,_tmpCard,_tmpCollect,_tmpCreateTime,_tmpDeal,_tmpHeadImage,_tmpIntegral,_tmpNickName,_tmpPhone,_tmpRole,_tmpSex,_tmpToken,_tmpUserId,_tmpBalance);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and returning the statement to the pool both happen in finally, so
          // an exception in mapping does not leak either.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryId(int userId, Continuation<? super UserBean> continuation) {
    final String _sql = "select * from user where userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite parameters are 1-based; this fills the single `?` in the WHERE clause.
    _statement.bindLong(_argIndex, userId);
    return CoroutinesRoom.execute(__db, false, new Callable<UserBean>() {
      @Override
      public UserBean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "addr");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
          final int _cursorIndexOfCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "collect");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDeal = CursorUtil.getColumnIndexOrThrow(_cursor, "deal");
          final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headImage");
          final int _cursorIndexOfIntegral = CursorUtil.getColumnIndexOrThrow(_cursor, "integral");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final UserBean _result;
          // Only the first row is read; if several rows shared a userId the rest would be ignored.
          // An unmatched id produces null, which callers must handle.
          if(_cursor.moveToFirst()) {
            final String _tmpAddr;
            _tmpAddr = _cursor.getString(_cursorIndexOfAddr);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            final int _tmpCard;
            _tmpCard = _cursor.getInt(_cursorIndexOfCard);
            final int _tmpCollect;
            _tmpCollect = _cursor.getInt(_cursorIndexOfCollect);
            final String _tmpCreateTime;
            _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            final int _tmpDeal;
            _tmpDeal = _cursor.getInt(_cursorIndexOfDeal);
            final String _tmpHeadImage;
            _tmpHeadImage = _cursor.getString(_cursorIndexOfHeadImage);
            final String _tmpIntegral;
            _tmpIntegral = _cursor.getString(_cursorIndexOfIntegral);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final int _tmpSex;
            _tmpSex = _cursor.getInt(_cursorIndexOfSex);
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpBalance;
            _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
            _result = new UserBean(_tmpAddr,_tmpBirthday,_tmpCard,_tmpCollect,_tmpCreateTime,_tmpDeal,_tmpHeadImage,_tmpIntegral,_tmpNickName,_tmpPhone,_tmpRole,_tmpSex,_tmpToken,_tmpUserId,_tmpBalance);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public UserBean querySyncId(int userId) {
    final String _sql = "select * from user where userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Checks before querying that the calling thread is not inside a suspending Room transaction,
    // where this blocking read would not belong to that transaction's connection.
    __db.assertNotSuspendingTransaction();
    // Same cursor options as the suspend reads; there is no transaction and no copy.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "addr");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfCard = CursorUtil.getColumnIndexOrThrow(_cursor, "card");
      final int _cursorIndexOfCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "collect");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeal = CursorUtil.getColumnIndexOrThrow(_cursor, "deal");
      final int _cursorIndexOfHeadImage = CursorUtil.getColumnIndexOrThrow(_cursor, "headImage");
      final int _cursorIndexOfIntegral = CursorUtil.getColumnIndexOrThrow(_cursor, "integral");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
      final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final UserBean _result;
      // Same single-row rule as queryId: the first matching row becomes the result and no match
      // yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpAddr;
        _tmpAddr = _cursor.getString(_cursorIndexOfAddr);
        final String _tmpBirthday;
        _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
        final int _tmpCard;
        _tmpCard = _cursor.getInt(_cursorIndexOfCard);
        final int _tmpCollect;
        _tmpCollect = _cursor.getInt(_cursorIndexOfCollect);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final int _tmpDeal;
        _tmpDeal = _cursor.getInt(_cursorIndexOfDeal);
        final String _tmpHeadImage;
        _tmpHeadImage = _cursor.getString(_cursorIndexOfHeadImage);
        final String _tmpIntegral;
        _tmpIntegral = _cursor.getString(_cursorIndexOfIntegral);
        final String _tmpNickName;
        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        final int _tmpSex;
        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpBalance;
        _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        _result = new UserBean(_tmpAddr,_tmpBirthday,_tmpCard,_tmpCollect,_tmpCreateTime,_tmpDeal,_tmpHeadImage,_tmpIntegral,_tmpNickName,_tmpPhone,_tmpRole,_tmpSex,_tmpToken,_tmpUserId,_tmpBalance);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is closed and the pooled statement
      // returned on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
