/*
 * Stores and reads SMS log records in the smslog table through Room, in the same pattern as the
 * network-data DAO. Constructor-built upsert and delete-all statements run inside transactions.
 * Read methods bind arguments to a pooled query, map the cursor and release everything in finally.
 * Each SMSLog spans eleven columns: six nullable strings, two longs and three flags kept as 0/1.
 * Lists come back latest time first. The count methods return how many rows of a given
 * call_direction have a non-null subid, either overall or for one subid.
 */
package jp.co.welrirel.android.emm.phonelog.model.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Blocking DAO bound to one RoomDatabase. Every database call is preceded by
 * assertNotSuspendingTransaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SMSLogDao_Impl implements SMSLogDao {
  private final RoomDatabase __db;

  // Built once, so the compiled INSERT is reused for every record in a list.
  private final EntityInsertionAdapter<SMSLog> __insertionAdapterOfSMSLog;

  // Shared DELETE statement. Each acquire must be matched by a release so the compiled statement
  // can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SMSLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSMSLog = new EntityInsertionAdapter<SMSLog>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders in column order. OR REPLACE overwrites a row that clashes on a
        // primary-key or unique constraint instead of failing.
        return "INSERT OR REPLACE INTO `smslog` (`ssaid`,`iccid`,`subid`,`own_phone_number`,`country`,`partner_phone`,`call_direction`,`time`,`_id`,`_del`,`sent`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SMSLog value) {
        // Each of the six string fields is bound as NULL when absent, since bindString is only
        // given non-null text.
        if (value.getSsaid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSsaid());
        }
        if (value.getIccid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIccid());
        }
        if (value.getSubid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubid());
        }
        if (value.getOwn_phone_number() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwn_phone_number());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry());
        }
        if (value.getPartner_phone() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPartner_phone());
        }
        final int _tmp;
        // call_direction, _del and sent are stored as 1 for true and 0 for false. The readers map
        // any nonzero value back to true.
        _tmp = value.getCall_direction() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getTime());
        // _id is bound in position 9 as an ordinary long, like the time column before it.
        stmt.bindLong(9, value.get_id());
        final int _tmp_1;
        _tmp_1 = value.get_del() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getSent() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM smslog";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SMSLog> location) {
    __db.assertNotSuspendingTransaction();
    // All records of the list go in one transaction, so a failure on any of them keeps none.
    // endTransaction in finally rolls back whenever the success mark was not set.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSMSLog.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so an
    // exception from the delete cannot leak the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SMSLog> load() {
    // Every SMS row, latest time first. An empty table gives an empty list.
    final String _sql = "SELECT * FROM smslog ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments ask for no in-memory cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All eleven column positions are resolved by name once, before the loop. A missing column
      // throws instead of mapping the wrong field.
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDel = CursorUtil.getColumnIndexOrThrow(_cursor, "_del");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The cursor's row count only sets the initial list capacity.
      final List<SMSLog> _result = new ArrayList<SMSLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SMSLog _item;
        final String _tmpSsaid;
        // Each nullable text column is checked with isNull first, so a stored NULL becomes a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfSsaid)) {
          _tmpSsaid = null;
        } else {
          _tmpSsaid = _cursor.getString(_cursorIndexOfSsaid);
        }
        final String _tmpIccid;
        if (_cursor.isNull(_cursorIndexOfIccid)) {
          _tmpIccid = null;
        } else {
          _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
        }
        final String _tmpSubid;
        if (_cursor.isNull(_cursorIndexOfSubid)) {
          _tmpSubid = null;
        } else {
          _tmpSubid = _cursor.getString(_cursorIndexOfSubid);
        }
        final String _tmpOwn_phone_number;
        if (_cursor.isNull(_cursorIndexOfOwnPhoneNumber)) {
          _tmpOwn_phone_number = null;
        } else {
          _tmpOwn_phone_number = _cursor.getString(_cursorIndexOfOwnPhoneNumber);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpPartner_phone;
        if (_cursor.isNull(_cursorIndexOfPartnerPhone)) {
          _tmpPartner_phone = null;
        } else {
          _tmpPartner_phone = _cursor.getString(_cursorIndexOfPartnerPhone);
        }
        final boolean _tmpCall_direction;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCallDirection);
        // For example, a stored 1 yields true and 0 yields false.
        _tmpCall_direction = _tmp != 0;
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final long _tmp_id;
        _tmp_id = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmp_del;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDel);
        _tmp_del = _tmp_1 != 0;
        final boolean _tmpSent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_2 != 0;
        // Argument order must match the SMSLog constructor, which follows the column order used by
        // bind().
        _item = new SMSLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone,_tmpCall_direction,_tmpTime,_tmp_id,_tmp_del,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether the loop finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SMSLog> load(final String subid) {
    // Rows for one subid, latest first. A null subid binds NULL, and since subid = NULL is never
    // true, the list comes back empty.
    final String _sql = "SELECT * FROM smslog WHERE subid = ? ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (subid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDel = CursorUtil.getColumnIndexOrThrow(_cursor, "_del");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<SMSLog> _result = new ArrayList<SMSLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SMSLog _item;
        final String _tmpSsaid;
        if (_cursor.isNull(_cursorIndexOfSsaid)) {
          _tmpSsaid = null;
        } else {
          _tmpSsaid = _cursor.getString(_cursorIndexOfSsaid);
        }
        final String _tmpIccid;
        if (_cursor.isNull(_cursorIndexOfIccid)) {
          _tmpIccid = null;
        } else {
          _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
        }
        final String _tmpSubid;
        if (_cursor.isNull(_cursorIndexOfSubid)) {
          _tmpSubid = null;
        } else {
          _tmpSubid = _cursor.getString(_cursorIndexOfSubid);
        }
        final String _tmpOwn_phone_number;
        if (_cursor.isNull(_cursorIndexOfOwnPhoneNumber)) {
          _tmpOwn_phone_number = null;
        } else {
          _tmpOwn_phone_number = _cursor.getString(_cursorIndexOfOwnPhoneNumber);
        }
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        final String _tmpPartner_phone;
        if (_cursor.isNull(_cursorIndexOfPartnerPhone)) {
          _tmpPartner_phone = null;
        } else {
          _tmpPartner_phone = _cursor.getString(_cursorIndexOfPartnerPhone);
        }
        final boolean _tmpCall_direction;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCallDirection);
        _tmpCall_direction = _tmp != 0;
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final long _tmp_id;
        _tmp_id = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmp_del;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDel);
        _tmp_del = _tmp_1 != 0;
        final boolean _tmpSent;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_2 != 0;
        _item = new SMSLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone,_tmpCall_direction,_tmpTime,_tmp_id,_tmp_del,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count(final boolean direction) {
    // COUNT(subid) counts only rows whose subid is not NULL and whose call_direction equals the
    // flag. The ORDER BY has no effect on the single aggregate row.
    final String _sql = "SELECT COUNT(subid) FROM smslog WHERE call_direction = ? ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = direction ? 1 : 0;
    // The direction is bound as 0 or 1, matching how bind() stored call_direction.
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT always yields one row, so the result is that count, or 0 when nothing matches. The
      // else branch only covers a cursor with no row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count(final String subid, final boolean direction) {
    // Argument 1 is the subid and argument 2 the direction flag, in placeholder order. For
    // example, subid "1" with direction true counts rows having subid '1' and call_direction 1. A
    // null subid always counts 0.
    final String _sql = "SELECT COUNT(subid) FROM smslog WHERE subid = ? AND call_direction = ? ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (subid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subid);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = direction ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to String, long or boolean.
    return Collections.emptyList();
  }
}
