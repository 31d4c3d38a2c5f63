/*
 * Supplies the concrete open helper, invalidation tracker and DAO for AppDatabase. The open helper
 * creates the music_usage table and Room's master table, passes create and open events to the
 * callbacks registered on the builder, and on migration compares the live table with the expected
 * schema. The DAO is created on first request and then reused.
 */
package com.norrebex.music.data.repository.media;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile MusicUsageDao _musicUsageDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The version 1 and the first hash passed with this delegate are what RoomOpenHelper checks an
    // existing file against. That first hash is also the value written into room_master_table
    // below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // The column types and NOT NULL flags here must agree with the expected TableInfo in
        // validateMigration, or a migrated database fails that check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `music_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `attrs` TEXT, `type` INTEGER NOT NULL, `seqno` INTEGER NOT NULL, `defaultType` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"162f89aec91b65011519748a16a606c3\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `music_usage`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // mCallbacks holds the callbacks added on the builder, such as AppDatabase's seeding
        // callback. It is null when none were added.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // The open handle is stored and the invalidation tracker is set up before the open
        // callbacks run, so those callbacks see a ready database.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase db) {
        // Expected schema of music_usage. Each Column takes a name, an SQL type, a not-null flag
        // and a primary-key position, so only id has position 1, and name and attrs are the only
        // nullable columns. No foreign keys or indices are expected.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsMusicUsage = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(6);
        _columnsMusicUsage.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMusicUsage.put("name", new android.arch.persistence.room.util.TableInfo.Column("name", "TEXT", false, 0));
        _columnsMusicUsage.put("attrs", new android.arch.persistence.room.util.TableInfo.Column("attrs", "TEXT", false, 0));
        _columnsMusicUsage.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "INTEGER", true, 0));
        _columnsMusicUsage.put("seqno", new android.arch.persistence.room.util.TableInfo.Column("seqno", "INTEGER", true, 0));
        _columnsMusicUsage.put("defaultType", new android.arch.persistence.room.util.TableInfo.Column("defaultType", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysMusicUsage = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesMusicUsage = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoMusicUsage = new android.arch.persistence.room.util.TableInfo("music_usage", _columnsMusicUsage, _foreignKeysMusicUsage, _indicesMusicUsage);
        final android.arch.persistence.room.util.TableInfo _existingMusicUsage = android.arch.persistence.room.util.TableInfo.read(db, "music_usage");
        // Any difference in columns, keys or indices aborts the open, and the message includes
        // both the expected and the found descriptions.
        if (! _infoMusicUsage.equals(_existingMusicUsage)) {
          throw new IllegalStateException("Migration didn't properly handle music_usage(com.norrebex.music.data.repository.media.MusicUsageEntity).\n"
                  + " Expected:\n" + _infoMusicUsage + "\n"
                  + " Found:\n" + _existingMusicUsage);
        }
      }
    }, "162f89aec91b65011519748a16a606c3", "93fba1f4125ed46ab7aa79418f68ace5");
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the builder configuration creates the actual SQLite helper, wired to the
    // callback above.
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // Only the music_usage table is watched for change notifications.
    return new android.arch.persistence.room.InvalidationTracker(this, "music_usage");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row inside a transaction. If the delete throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the work back.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `music_usage`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MusicUsageDao musicUsageDao() {
    // Double-checked creation: the volatile field makes a DAO built by one thread visible to the
    // others, and the synchronized block ensures only one is built.
    if (_musicUsageDao != null) {
      return _musicUsageDao;
    } else {
      synchronized(this) {
        if(_musicUsageDao == null) {
          _musicUsageDao = new MusicUsageDaoImpl(this);
        }
        return _musicUsageDao;
      }
    }
  }
}
