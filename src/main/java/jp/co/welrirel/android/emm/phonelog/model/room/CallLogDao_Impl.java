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
 * Room DAO for the `phonelog` table. Every query reads all ten columns by name and builds a
 * CallLog per row. Lists come back newest first, ordered by start_time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogDao_Impl implements CallLogDao {
  // Database that owns every transaction and query below. All methods run on it synchronously.
  private final RoomDatabase __db;

  // Built once and reused for every insert. It binds each CallLog into the statement from
  // createQuery.
  private final EntityInsertionAdapter<CallLog> __insertionAdapterOfCallLog;

  // One compiled DELETE shared across calls. It must be acquired before use and released
  // afterwards so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CallLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLog = new EntityInsertionAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a key or unique constraint overwrites the
        // stored row instead of failing the batch. Placeholder positions 1 to 10 follow this
        // column list, so bind() must keep the same order.
        return "INSERT OR REPLACE INTO `phonelog` (`ssaid`,`iccid`,`subid`,`own_phone_number`,`country`,`partner_phone_number`,`call_direction`,`start_time`,`call_duration`,`sent`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // Text columns take SQL NULL when the getter returns null, because bindString does not
        // accept null.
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
        if (value.getPartner_phone_number() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPartner_phone_number());
        }
        // The numeric columns are bound unconditionally, so they are never stored as NULL by this
        // adapter.
        stmt.bindLong(7, value.getCall_direction());
        stmt.bindLong(8, value.getStart_time());
        stmt.bindLong(9, value.getCall_duration());
        final int _tmp;
        // The boolean is stored as 1 or 0. The readers treat any non-zero value as true.
        _tmp = value.getSent() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this empties the whole table.
        final String _query = "DELETE FROM phonelog";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction. Either every row is written or, if one throws, none
  // are. An empty list commits nothing.
  @Override
  public void insert(final List<CallLog> location) {
    // Throws if this thread is inside a suspending Room transaction, where a blocking call here
    // could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLog.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful having run, ending the transaction rolls back every row
      // of this batch.
      __db.endTransaction();
    }
  }

  // Removes all rows in one transaction.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so it is never handed to
      // another caller while still executing.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row, newest start_time first. Returns an empty list when the table is empty.
  @Override
  public List<CallLog> load() {
    final String _sql = "SELECT * FROM phonelog ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up columns by name and throws if one is missing, so a schema mismatch fails before
      // any row is read.
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone_number");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // Sized to the row count so the list does not grow while filling.
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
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
        final String _tmpPartner_phone_number;
        if (_cursor.isNull(_cursorIndexOfPartnerPhoneNumber)) {
          _tmpPartner_phone_number = null;
        } else {
          _tmpPartner_phone_number = _cursor.getString(_cursorIndexOfPartnerPhoneNumber);
        }
        final int _tmpCall_direction;
        _tmpCall_direction = _cursor.getInt(_cursorIndexOfCallDirection);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpCall_duration;
        _tmpCall_duration = _cursor.getLong(_cursorIndexOfCallDuration);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        // Any non-zero stored value reads as true, not only 1.
        _tmpSent = _tmp != 0;
        // Argument order must match the CallLog constructor. Swapping two String or long columns
        // would compile and silently mix fields.
        _item = new CallLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone_number,_tmpCall_direction,_tmpStart_time,_tmpCall_duration,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Rows for one iccid, newest first.
  @Override
  public List<CallLog> load(final String iccid) {
    final String _sql = "SELECT * FROM phonelog WHERE iccid = ? ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null iccid is bound as SQL NULL. `iccid = NULL` is never true, so it returns an empty list
    // even for rows stored with a null iccid.
    if (iccid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone_number");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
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
        final String _tmpPartner_phone_number;
        if (_cursor.isNull(_cursorIndexOfPartnerPhoneNumber)) {
          _tmpPartner_phone_number = null;
        } else {
          _tmpPartner_phone_number = _cursor.getString(_cursorIndexOfPartnerPhoneNumber);
        }
        final int _tmpCall_direction;
        _tmpCall_direction = _cursor.getInt(_cursorIndexOfCallDirection);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpCall_duration;
        _tmpCall_duration = _cursor.getLong(_cursorIndexOfCallDuration);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp != 0;
        _item = new CallLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone_number,_tmpCall_direction,_tmpStart_time,_tmpCall_duration,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows with the given sent flag whose start_time lies strictly between the two bounds, newest
  // first.
  @Override
  public List<CallLog> load(final long start_range, final long end_range, final boolean sent) {
    // Both bounds are exclusive. With start_range 100 and end_range 200, a row at 150 matches, but
    // rows at 100 or 200 do not. If start_range is not below end_range, nothing matches.
    final String _sql = "SELECT * FROM phonelog WHERE ? < start_time AND start_time < ? AND sent = ? ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_range);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end_range);
    _argIndex = 3;
    final int _tmp;
    // Same 1/0 encoding as the insert adapter. A row stored with some other non-zero sent value
    // matches neither true nor false here.
    _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone_number");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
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
        final String _tmpPartner_phone_number;
        if (_cursor.isNull(_cursorIndexOfPartnerPhoneNumber)) {
          _tmpPartner_phone_number = null;
        } else {
          _tmpPartner_phone_number = _cursor.getString(_cursorIndexOfPartnerPhoneNumber);
        }
        final int _tmpCall_direction;
        _tmpCall_direction = _cursor.getInt(_cursorIndexOfCallDirection);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpCall_duration;
        _tmpCall_duration = _cursor.getLong(_cursorIndexOfCallDuration);
        final boolean _tmpSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_1 != 0;
        _item = new CallLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone_number,_tmpCall_direction,_tmpStart_time,_tmpCall_duration,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Total call_duration over rows with call_direction 1.
  @Override
  public long countOnGoing() {
    final String _sql = "SELECT SUM(call_duration) FROM phonelog WHERE call_direction = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate query returns one row even when nothing matches, with SUM as NULL. The 0L
      // branch covers only a cursor with no rows at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countInComing() {
    // Every direction other than 1 counts here, so rows with 0, 2 or any other value are summed
    // together.
    final String _sql = "SELECT SUM(call_duration) FROM phonelog WHERE call_direction != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Total call_duration for one iccid.
  @Override
  public long count(final String iccid) {
    final String _sql = "SELECT SUM(call_duration) FROM phonelog WHERE iccid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null iccid never matches, as in load(iccid), so the sum is taken over no rows.
    if (iccid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Total call_duration for one iccid and one direction.
  @Override
  public long count(final String iccid, final boolean direction) {
    final String _sql = "SELECT SUM(call_duration) FROM phonelog WHERE iccid = ? AND call_direction = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (iccid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccid);
    }
    _argIndex = 2;
    final int _tmp;
    // The boolean becomes 1 or 0. Rows whose call_direction is any other value are counted by
    // neither true nor false.
    _tmp = direction ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows starting at or after start_time, newest first.
  @Override
  public List<CallLog> loadStartTime(final long start_time) {
    // Inclusive lower bound, unlike the exclusive bounds of the range load. A row whose start_time
    // equals the argument is returned.
    final String _sql = "SELECT * FROM phonelog WHERE ? <= start_time ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start_time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone_number");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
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
        final String _tmpPartner_phone_number;
        if (_cursor.isNull(_cursorIndexOfPartnerPhoneNumber)) {
          _tmpPartner_phone_number = null;
        } else {
          _tmpPartner_phone_number = _cursor.getString(_cursorIndexOfPartnerPhoneNumber);
        }
        final int _tmpCall_direction;
        _tmpCall_direction = _cursor.getInt(_cursorIndexOfCallDirection);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpCall_duration;
        _tmpCall_duration = _cursor.getLong(_cursorIndexOfCallDuration);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp != 0;
        _item = new CallLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone_number,_tmpCall_direction,_tmpStart_time,_tmpCall_duration,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Rows not yet marked as sent, newest first. The flag is not changed here, so repeated calls
  // return the same rows until they are rewritten with sent true.
  @Override
  public List<CallLog> uploadData() {
    // Matches only a stored 0. Any non-zero sent value is excluded, which agrees with reading
    // non-zero as true.
    final String _sql = "SELECT * FROM phonelog WHERE sent = 0 ORDER BY start_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfSubid = CursorUtil.getColumnIndexOrThrow(_cursor, "subid");
      final int _cursorIndexOfOwnPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "own_phone_number");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfPartnerPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_phone_number");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCallDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "call_duration");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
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
        final String _tmpPartner_phone_number;
        if (_cursor.isNull(_cursorIndexOfPartnerPhoneNumber)) {
          _tmpPartner_phone_number = null;
        } else {
          _tmpPartner_phone_number = _cursor.getString(_cursorIndexOfPartnerPhoneNumber);
        }
        final int _tmpCall_direction;
        _tmpCall_direction = _cursor.getInt(_cursorIndexOfCallDirection);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpCall_duration;
        _tmpCall_duration = _cursor.getLong(_cursorIndexOfCallDuration);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp != 0;
        _item = new CallLog(_tmpSsaid,_tmpIccid,_tmpSubid,_tmpOwn_phone_number,_tmpCountry,_tmpPartner_phone_number,_tmpCall_direction,_tmpStart_time,_tmpCall_duration,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since the boolean column is mapped to and from an integer in
  // this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
