/*
 * Common base for file-backed stores, holding the context, a version number and a lock object for
 * subclasses.
 */
package music.norrebex.com.medialibrary.store;

import android.content.Context;

public abstract class BaseStore {
    public Context context;
    private int version;
    protected final Object lock = new Object();
    public BaseStore(Context context, int version) {
        this.context = context;
        this.version = version;
    }
}
