package jp.co.welrirel.android.emm.phonelog.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's generated implementation of PhoneLogDatabase, written out by hand because no annotation
 * processor runs in this build. Room.databaseBuilder loads it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PhoneLogDatabase_Impl extends PhoneLogDatabase {
  private static final String IDENTITY_HASH = "phonelog-calllog-smslog-networkdata-v1";
  private volatile CallLogDao _callLogDao;
  private volatile SMSLogDao _sMSLogDao;
  private volatile NetworkDataDao _networkDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `phonelog` (`ssaid` TEXT NOT NULL, `iccid` TEXT NOT NULL, `subid` TEXT NOT NULL, `own_phone_number` TEXT NOT NULL, `country` TEXT NOT NULL, `partner_phone_number` TEXT NOT NULL, `call_direction` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `call_duration` INTEGER NOT NULL, `sent` INTEGER NOT NULL, PRIMARY KEY(`start_time`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `smslog` (`ssaid` TEXT NOT NULL, `iccid` TEXT NOT NULL, `subid` TEXT NOT NULL, `own_phone_number` TEXT NOT NULL, `country` TEXT NOT NULL, `partner_phone` TEXT NOT NULL, `call_direction` INTEGER NOT NULL, `time` INTEGER NOT NULL, `_id` INTEGER NOT NULL, `_del` INTEGER NOT NULL, `sent` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `networkdata` (`ssaid` TEXT NOT NULL, `iccid` TEXT NOT NULL, `imsi` TEXT NOT NULL, `date` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `data_usage` INTEGER NOT NULL, `sent` INTEGER NOT NULL, PRIMARY KEY(`imsi`, `date`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `phonelog`");
        db.execSQL("DROP TABLE IF EXISTS `smslog`");
        db.execSQL("DROP TABLE IF EXISTS `networkdata`");
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPhonelog = new HashMap<>(10);
        _columnsPhonelog.put("ssaid", new TableInfo.Column("ssaid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("iccid", new TableInfo.Column("iccid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("subid", new TableInfo.Column("subid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("own_phone_number", new TableInfo.Column("own_phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("partner_phone_number", new TableInfo.Column("partner_phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("call_direction", new TableInfo.Column("call_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("call_duration", new TableInfo.Column("call_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonelog.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPhonelog = new TableInfo("phonelog", _columnsPhonelog, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPhonelog = TableInfo.read(db, "phonelog");
        if (!_infoPhonelog.equals(_existingPhonelog)) {
          return new RoomOpenHelper.ValidationResult(false, "phonelog(jp.co.welrirel.android.emm.phonelog.model.room.CallLog).\n Expected:\n" + _infoPhonelog + "\n Found:\n" + _existingPhonelog);
        }
        final HashMap<String, TableInfo.Column> _columnsSmslog = new HashMap<>(11);
        _columnsSmslog.put("ssaid", new TableInfo.Column("ssaid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("iccid", new TableInfo.Column("iccid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("subid", new TableInfo.Column("subid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("own_phone_number", new TableInfo.Column("own_phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("partner_phone", new TableInfo.Column("partner_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("call_direction", new TableInfo.Column("call_direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("_del", new TableInfo.Column("_del", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmslog.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSmslog = new TableInfo("smslog", _columnsSmslog, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSmslog = TableInfo.read(db, "smslog");
        if (!_infoSmslog.equals(_existingSmslog)) {
          return new RoomOpenHelper.ValidationResult(false, "smslog(jp.co.welrirel.android.emm.phonelog.model.room.SMSLog).\n Expected:\n" + _infoSmslog + "\n Found:\n" + _existingSmslog);
        }
        final HashMap<String, TableInfo.Column> _columnsNetworkdata = new HashMap<>(7);
        _columnsNetworkdata.put("ssaid", new TableInfo.Column("ssaid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("iccid", new TableInfo.Column("iccid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("imsi", new TableInfo.Column("imsi", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("date", new TableInfo.Column("date", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("data_usage", new TableInfo.Column("data_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkdata.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoNetworkdata = new TableInfo("networkdata", _columnsNetworkdata, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingNetworkdata = TableInfo.read(db, "networkdata");
        if (!_infoNetworkdata.equals(_existingNetworkdata)) {
          return new RoomOpenHelper.ValidationResult(false, "networkdata(jp.co.welrirel.android.emm.phonelog.model.room.NetworkData).\n Expected:\n" + _infoNetworkdata + "\n Found:\n" + _existingNetworkdata);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "phonelog", "smslog", "networkdata");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `phonelog`");
      _db.execSQL("DELETE FROM `smslog`");
      _db.execSQL("DELETE FROM `networkdata`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(CallLogDao.class, CallLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SMSLogDao.class, SMSLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkDataDao.class, NetworkDataDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public CallLogDao callLogDao() {
    if (_callLogDao != null) {
      return _callLogDao;
    }
    synchronized (this) {
      if (_callLogDao == null) {
        _callLogDao = new CallLogDao_Impl(this);
      }
      return _callLogDao;
    }
  }

  @Override
  public SMSLogDao smsLogDao() {
    if (_sMSLogDao != null) {
      return _sMSLogDao;
    }
    synchronized (this) {
      if (_sMSLogDao == null) {
        _sMSLogDao = new SMSLogDao_Impl(this);
      }
      return _sMSLogDao;
    }
  }

  @Override
  public NetworkDataDao networkDataDao() {
    if (_networkDataDao != null) {
      return _networkDataDao;
    }
    synchronized (this) {
      if (_networkDataDao == null) {
        _networkDataDao = new NetworkDataDao_Impl(this);
      }
      return _networkDataDao;
    }
  }
}
