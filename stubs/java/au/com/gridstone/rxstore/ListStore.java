/*
 * Stand-in for rxstore's ListStore (au.com.gridstone.rxstore), which no registry serves: a list kept in
 * its file, read and written through the converter on every call.
 */
package au.com.gridstone.rxstore;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListStore<T> {
    private final File file;
    private final Converter converter;
    private final Type listType;

    ListStore(File file, Converter converter, Type type) {
        this.file = file;
        this.converter = converter;
        this.listType = TypeToken.getParameterized(List.class, type).getType();
    }

    public synchronized List<T> blockingGet() {
        List<T> list = converter.read(file, listType);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Reads, changes and writes the file on the calling thread and returns the new list, where
     * rxstore's store does this work through RxJava types.
     */
    public synchronized List<T> add(T value) {
        List<T> list = blockingGet();
        list.add(value);
        return write(list);
    }

    /** Replaces every item the predicate matches with {@code value}, or appends it when none matches. */
    public synchronized List<T> addOrReplace(T value, PredicateFunc<T> predicate) {
        List<T> list = blockingGet();
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            if (predicate.test(list.get(i))) {
                list.set(i, value);
                replaced = true;
            }
        }
        if (!replaced) {
            list.add(value);
        }
        return write(list);
    }

    public synchronized List<T> remove(PredicateFunc<T> predicate) {
        List<T> list = blockingGet();
        List<T> kept = new ArrayList<>();
        for (T item : list) {
            if (!predicate.test(item)) {
                kept.add(item);
            }
        }
        return write(kept);
    }

    public synchronized List<T> remove(int position) {
        List<T> list = blockingGet();
        list.remove(position);
        return write(list);
    }

    private List<T> write(List<T> list) {
        converter.write(list, listType, file);
        return list;
    }

    public interface PredicateFunc<T> {
        boolean test(T value);
    }
}
