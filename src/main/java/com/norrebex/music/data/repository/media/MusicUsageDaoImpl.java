/*
 * Writes MusicUsageEntity objects to the music_usage table through prepared statements whose
 * placeholders are filled from the entity's getters. The insert, delete and update statements are
 * set up in the constructor. An insert runs inside its own transaction and returns the new row id.
 */
package com.norrebex.music.data.repository.media;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;

public class MusicUsageDaoImpl implements MusicUsageDao {
  private final android.arch.persistence.room.RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public MusicUsageDaoImpl(android.arch.persistence.room.RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MusicUsageEntity>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // non-zero id such as 5 replaces any existing row 5, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `music_usage`(`id`,`name`,`attrs`,`type`,`seqno`,`defaultType`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicUsageEntity value) {
        stmt.bindLong(1, value.getId());
        // Null strings need bindNull, since the name and attrs columns allow NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAttrs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttrs());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getSeqno());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isDefaultType() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MusicUsageEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `music_usage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicUsageEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MusicUsageEntity>(database) {
      @Override
      public String createQuery() {
        // The id is bound twice with the same value, at placeholder 1 for SET and placeholder 7
        // for WHERE, so an update never moves a row to another id.
        return "UPDATE OR ABORT `music_usage` SET `id` = ?,`name` = ?,`attrs` = ?,`type` = ?,`seqno` = ?,`defaultType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicUsageEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAttrs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAttrs());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getSeqno());
        stmt.bindLong(6, value.isDefaultType() ? 1 : 0);
        stmt.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public long insert(MusicUsageEntity musicUsage) {
    // If insertion throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls back.
    database.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(musicUsage);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

}
