/*
 * Stores and reads per-SIM data-usage records in the networkdata table through Room. The
 * constructor builds two reusable statements: an upsert that binds a NetworkData's seven fields in
 * column order, and a delete-all. insert and deleteAll run these inside a transaction. Each read
 * method acquires a pooled RoomSQLiteQuery, binds its arguments, runs it through DBUtil.query,
 * maps either rows or a single scalar, and closes the cursor and releases the query in a finally
 * block. Flags travel as 0/1 integers, and the list queries return the newest date first.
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
 * assertNotSuspendingTransaction, so none of these methods may run inside a coroutine-based Room
 * transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkDataDao_Impl implements NetworkDataDao {
  // Database whose transactions and query pool are shared by every method here.
  private final RoomDatabase __db;

  // Built once per DAO, so Room reuses its compiled INSERT for every entity in a list.
  private final EntityInsertionAdapter<NetworkData> __insertionAdapterOfNetworkData;

  // Shared DELETE statement. It must be acquired and released in pairs so Room can hand the same
  // compiled statement to the next caller.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NetworkDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkData = new EntityInsertionAdapter<NetworkData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an insert that clashes with a primary-key or unique constraint deletes
        // the old row and writes the new one, instead of failing.
        return "INSERT OR REPLACE INTO `networkdata` (`ssaid`,`iccid`,`imsi`,`date`,`end_time`,`data_usage`,`sent`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetworkData value) {
        // Placeholders are 1-based and follow the column list in createQuery. A null string is
        // bound as SQL NULL, because bindString is never given null.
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
        if (value.getImsi() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImsi());
        }
        // The three numeric getters feed bindLong directly, so their values are stored unchanged
        // as integers.
        stmt.bindLong(4, value.getDate());
        stmt.bindLong(5, value.getEnd_time());
        stmt.bindLong(6, value.getData_usage());
        final int _tmp;
        // SQLite has no boolean type. True is stored as 1 and false as 0, and the readers turn
        // these back with != 0.
        _tmp = value.getSent() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM networkdata";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<NetworkData> network) {
    // Room's guard that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row throws, endTransaction runs without the
    // success mark and none of the rows are kept. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetworkData.insert(network);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after endTransaction in the finally block,
    // so the statement goes back even when the delete throws.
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
  public List<NetworkData> load() {
    // Returns every row, newest date first. An empty table gives an empty list, not null.
    final String _sql = "SELECT * FROM networkdata ORDER BY date DESC";
    // Pooled query object sized for zero bind arguments. It returns to the pool in the finally
    // block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments ask for no in-memory cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than reading the wrong field.
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      // The row count is used only as the list's starting capacity.
      final List<NetworkData> _result = new ArrayList<NetworkData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkData _item;
        final String _tmpSsaid;
        // Nullable text columns are checked with isNull first, so a stored NULL comes back as a
        // Java null in the entity.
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
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpEnd_time;
        _tmpEnd_time = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpData_usage;
        _tmpData_usage = _cursor.getLong(_cursorIndexOfDataUsage);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        // Any nonzero integer reads as true; for example, a stored 1 gives true and 0 gives false.
        _tmpSent = _tmp != 0;
        // Constructor arguments are passed in the same order as the table's columns.
        _item = new NetworkData(_tmpSsaid,_tmpIccid,_tmpImsi,_tmpDate,_tmpEnd_time,_tmpData_usage,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NetworkData> load(final String imsi) {
    // Same mapping as load(), restricted to one imsi. Because imsi = NULL is never true in SQL, a
    // null argument returns an empty list.
    final String _sql = "SELECT * FROM networkdata WHERE imsi = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imsi == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imsi);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<NetworkData> _result = new ArrayList<NetworkData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkData _item;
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
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpEnd_time;
        _tmpEnd_time = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpData_usage;
        _tmpData_usage = _cursor.getLong(_cursorIndexOfDataUsage);
        final boolean _tmpSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp != 0;
        _item = new NetworkData(_tmpSsaid,_tmpIccid,_tmpImsi,_tmpDate,_tmpEnd_time,_tmpData_usage,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count() {
    // Adds up data_usage over all rows rather than counting them. For example, rows holding 100
    // and 250 give 350.
    final String _sql = "SELECT SUM(data_usage) FROM networkdata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate with no GROUP BY yields one row, so moveToFirst succeeds even on an empty
      // table, where SUM is NULL. The 0 branch only covers a cursor with no row at all.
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
  public List<NetworkData> loadUnSent(final boolean sent) {
    // Selects rows whose sent flag equals the argument. Passing false lists records stored with
    // sent 0, and passing true lists those with sent 1.
    final String _sql = "SELECT * FROM networkdata WHERE sent = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // Bound as 0 or 1 to match how bind() stored the flag.
    _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<NetworkData> _result = new ArrayList<NetworkData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkData _item;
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
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpEnd_time;
        _tmpEnd_time = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpData_usage;
        _tmpData_usage = _cursor.getLong(_cursorIndexOfDataUsage);
        final boolean _tmpSent;
        // Named _tmp_1 because _tmp already holds the bound argument in this method.
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_1 != 0;
        _item = new NetworkData(_tmpSsaid,_tmpIccid,_tmpImsi,_tmpDate,_tmpEnd_time,_tmpData_usage,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NetworkData> loadUnSent(final String imsi, final boolean sent) {
    // Both filters must match. Argument 1 is the sent flag and argument 2 the imsi, so the binding
    // order follows the placeholders. A null imsi matches no row.
    final String _sql = "SELECT * FROM networkdata WHERE sent = ? AND imsi = ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    _tmp = sent ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (imsi == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imsi);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSsaid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssaid");
      final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
      final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
      final int _cursorIndexOfDataUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "data_usage");
      final int _cursorIndexOfSent = CursorUtil.getColumnIndexOrThrow(_cursor, "sent");
      final List<NetworkData> _result = new ArrayList<NetworkData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetworkData _item;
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
        final String _tmpImsi;
        if (_cursor.isNull(_cursorIndexOfImsi)) {
          _tmpImsi = null;
        } else {
          _tmpImsi = _cursor.getString(_cursorIndexOfImsi);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final long _tmpEnd_time;
        _tmpEnd_time = _cursor.getLong(_cursorIndexOfEndTime);
        final long _tmpData_usage;
        _tmpData_usage = _cursor.getLong(_cursorIndexOfDataUsage);
        final boolean _tmpSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSent);
        _tmpSent = _tmp_1 != 0;
        _item = new NetworkData(_tmpSsaid,_tmpIccid,_tmpImsi,_tmpDate,_tmpEnd_time,_tmpData_usage,_tmpSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long loadLastTime() {
    // Largest end_time across all rows, read from the single row that LIMIT 1 leaves. Returns 0
    // when the table is empty.
    final String _sql = "SELECT end_time FROM networkdata ORDER BY end_time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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

  @Override
  public long loadLastTime(final String imsi) {
    // The per-imsi variant reads and orders by date, not end_time. It returns the latest date for
    // that imsi, or 0 when that imsi has no rows or imsi is null.
    final String _sql = "SELECT date FROM networkdata WHERE imsi = ? ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imsi == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imsi);
    }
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
