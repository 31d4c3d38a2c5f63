/*
 * Stand-in for rxstore (au.com.gridstone.rxstore), which no registry serves: only what the app calls.
 */
package au.com.gridstone.rxstore;

import java.io.File;
import java.lang.reflect.Type;

public final class RxStore {
    private RxStore() {
    }

    /** A list of {@code type} items kept in {@code file} through {@code converter}. */
    public static <T> ListStore<T> list(File file, Converter converter, Type type) {
        return new ListStore<>(file, converter, type);
    }
}
