/*
 * Stand-in for rxstore's Converter (au.com.gridstone.rxstore), which no registry serves.
 */
package au.com.gridstone.rxstore;

import java.io.File;
import java.lang.reflect.Type;

public interface Converter {
    /** Writes {@code data} of the given type to {@code file}. */
    <T> void write(T data, Type type, File file);

    /** Reads a value of the given type from {@code file}, or null when the file is missing or empty. */
    <T> T read(File file, Type type);
}
