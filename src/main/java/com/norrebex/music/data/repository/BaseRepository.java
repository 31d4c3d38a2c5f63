/*
 * Shared base for repositories: it keeps the given context, a version number fixed by each
 * subclass, and a protected lock object that subclasses can synchronize on.
 */
package com.norrebex.music.data.repository;

import android.content.Context;

public abstract class BaseRepository {
    public Context context;
    //保存文件版本
    private int version;
    protected final Object lock = new Object();

    public BaseRepository(Context context, int version){
        this.context = context;
        this.version = version;
    }
}
