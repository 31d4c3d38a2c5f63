package com.norrebex.music.data.repository.media;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile MusicUsageDao _musicUsageDao;

  @Override
  protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void b(android.arch.b.a.b db) {
        // Only type, seqno and defaultType are NOT NULL besides id; name and attrs may be null.
        // AUTOINCREMENT keeps deleted ids from being handed out again.
        db.c("CREATE TABLE IF NOT EXISTS `music_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `attrs` TEXT, `type` INTEGER NOT NULL, `seqno` INTEGER NOT NULL, `defaultType` INTEGER NOT NULL)");
        db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Same hash string as the first one passed to the callback constructor below; keep the two
        // in step when the table changes.
        db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"162f89aec91b65011519748a16a606c3\")");
      }

      @Override
      public void a(android.arch.b.a.b db) {
        // Drops only music_usage; any table added later needs its own DROP here.
        db.c("DROP TABLE IF EXISTS `music_usage`");
      }

      @Override
      protected void d(android.arch.b.a.b db) {
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.c_3.get(_i).a(db);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b db) {
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.a(db);
        if (AppDatabase_Impl.this.c_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.c_3.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.c_3.get(_i).b(db);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b db) {
        // Must mirror the CREATE TABLE above column for column: the flag is true exactly for id,
        // type, seqno and defaultType, and only id has 1 as the last argument.
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsMusicUsage = new HashMap<String, android.arch.b.b.b.a_2.a_3>(6);
        _columnsMusicUsage.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsMusicUsage.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
        _columnsMusicUsage.put("attrs", new android.arch.b.b.b.a_2.a_3("attrs", "TEXT", false, 0));
        _columnsMusicUsage.put("type", new android.arch.b.b.b.a_2.a_3("type", "INTEGER", true, 0));
        _columnsMusicUsage.put("seqno", new android.arch.b.b.b.a_2.a_3("seqno", "INTEGER", true, 0));
        _columnsMusicUsage.put("defaultType", new android.arch.b.b.b.a_2.a_3("defaultType", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b> _foreignKeysMusicUsage = new HashSet<android.arch.b.b.b.a_2.b>(0);
        final HashSet<android.arch.b.b.b.a_2.d> _indicesMusicUsage = new HashSet<android.arch.b.b.b.a_2.d>(0);
        final android.arch.b.b.b.a_2 _infoMusicUsage = new android.arch.b.b.b.a_2("music_usage", _columnsMusicUsage, _foreignKeysMusicUsage, _indicesMusicUsage);
        final android.arch.b.b.b.a_2 _existingMusicUsage = android.arch.b.b.b.a_2.a(db, "music_usage");
        // If the table on disk differs from this description, opening fails with an
        // IllegalStateException listing both the expected and found layouts.
        if (! _infoMusicUsage.equals(_existingMusicUsage)) {
          throw new IllegalStateException("Migration didn't properly handle music_usage(com.norrebex.music.data.repository.media.MusicUsageEntity).\n"
                  + " Expected:\n" + _infoMusicUsage + "\n"
                  + " Found:\n" + _existingMusicUsage);
        }
      }
    }, "162f89aec91b65011519748a16a606c3", "93fba1f4125ed46ab7aa79418f68ace5");
    final android.arch.b.a.c.b _sqliteConfig = android.arch.b.a.c.b.a(configuration.b)
            .a(configuration.c)
            .a(_openCallback)
            .a();
    final android.arch.b.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d c() {
    // music_usage is listed here as well; a new table must be named in this call too.
    return new android.arch.b.b.d(this, "music_usage");
  }

  @Override
  public MusicUsageDao musicUsageDao() {
    // Lazy double-checked creation; the volatile field lets the unlocked read see a fully built
    // DAO.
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
