package com.norrebex.music.data.repository.media;

import android.arch.b.b.b_2;

public class MusicUsageDaoImpl implements MusicUsageDao {
  private final android.arch.b.b.f database;

  private final android.arch.b.b.c insertAdapter;

  private final b_2 deleteAdapter;

  private final b_2 updateAdapter;

  public MusicUsageDaoImpl(android.arch.b.b.f database) {
    this.database = database;
    this.insertAdapter = new android.arch.b.b.c<MusicUsageEntity>(database) {
      @Override
      public String a() {
        // nullif turns an id of 0 into NULL so SQLite assigns a fresh one; a non-zero id replaces
        // the existing row with that id, e.g. id 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `music_usage`(`id`,`name`,`attrs`,`type`,`seqno`,`defaultType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, MusicUsageEntity value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        // name and attrs are the only nullable columns, so only they take the one-argument call
        // when null.
        if (value.getAttrs() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getAttrs());
        }
        stmt.a(4, value.getType());
        stmt.a(5, value.getSeqno());
        final int _tmp;
        // defaultType is stored as 1 or 0 because the column is INTEGER NOT NULL.
        _tmp = value.isDefaultType() ? 1 : 0;
        stmt.a(6, _tmp);
      }
    };
    this.deleteAdapter = new b_2<MusicUsageEntity>(database) {
      @Override
      public String a() {
        return "DELETE FROM `music_usage` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new b_2<MusicUsageEntity>(database) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `music_usage` SET `id` = ?,`name` = ?,`attrs` = ?,`type` = ?,`seqno` = ?,`defaultType` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public long insert(MusicUsageEntity musicUsage) {
    database.g();
    try {
      // The result is returned only if this call and the next both complete; the finally step runs
      // even when the insert throws.
      long _result = insertAdapter.a(musicUsage);
      database.i();
      return _result;
    } finally {
      database.h();
    }
  }

}
